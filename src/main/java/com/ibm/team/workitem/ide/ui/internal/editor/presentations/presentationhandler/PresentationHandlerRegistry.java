/*
 * Reads presentation handler declarations from the extension point once per process into static
 * lists, then builds handler instances for each editor from them. Property handlers are mapped by
 * event kind and descriptor property key to a single PresentationHandler. Global handlers are
 * listed by event kind as EditorPresentationHandlers that receive every updater context. Each
 * registry instance creates fresh handler objects bound to its own IPresentationContext, and
 * PresentationHandlerManager queries getHandler and getEditorHandlers when it dispatches events.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Manages handlers and evaluate the property to the <code>IPresentationUpdater</code>.
 */
public class PresentationHandlerRegistry {

	/**
	 * These are the event kind names accepted in the extension's kind attribute; getEventKind
	 * compares them ignoring case.
	 */
	private static final String LIFECYCLE_CHANGE = "lifecycleChange"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CHANGE = "attributeChange"; //$NON-NLS-1$
	private static final String INITIALIZATION = "initialization"; //$NON-NLS-1$
	private static final String EDITOR_INITIALIZED = "editorInitialized"; //$NON-NLS-1$

	/**
	 * The configuration element name decides which static structure list an element goes into.
	 */
	private static final String GLOBAL_PRESENTATION_HANDLER = "globalPresentationHandler"; //$NON-NLS-1$
	private static final String PROPERTY_PRESENTATION_HANDLER = "propertyPresentationHandler"; //$NON-NLS-1$
	
	private static final String HANDLER_EXTENSION_POINT = "com.ibm.team.workitem.ide.ui.presentationHandler"; //$NON-NLS-1$
	private static final String KIND = "kind"; //$NON-NLS-1$
	private static final String EVENT_KIND = "eventKind"; //$NON-NLS-1$
	private static final String KEY = "key"; //$NON-NLS-1$
	private static final String PROPERTY = "property"; //$NON-NLS-1$
	private static final String CLASS = "class"; //$NON-NLS-1$
	private static final String DISPLAY_NAME = "displayName"; //$NON-NLS-1$

	/**
	 * Guarded by LOCK so the extension point is read only once even when several registries are
	 * created concurrently.
	 */
	private static boolean initialized = false;
	private static final Object LOCK = new Object();

	/**
	 * Shared by all registry instances and filled only by initRegistry.
	 */
	private static List<GlobalHandlerStructure> fGlobalHandlerElements = new ArrayList<GlobalHandlerStructure>();
	private static List<PropertyHandlerStructure> fPropertyHandlerElements = new ArrayList<PropertyHandlerStructure>();
	
	/**
	 * For each kind, maps a property key to its handler; when two declarations use the same key
	 * for a kind, the one registered later replaces the earlier.
	 */
	private Map<WorkItemEvent.EventKind, Map<String, PresentationHandler>> fHandlers = new HashMap<WorkItemEvent.EventKind, Map<String, PresentationHandler>>();
	private Map<WorkItemEvent.EventKind, List<EditorPresentationHandler>> fEditorHandlers = new HashMap<WorkItemEvent.EventKind, List<EditorPresentationHandler>>();
	
	private IPresentationContext fContext;

	/**
	 * The static declarations must be loaded before initialize, which iterates them to create this
	 * instance's handlers.
	 */
	private PresentationHandlerRegistry(IPresentationContext context) {
		synchronized(LOCK) {
			if (!initialized) {
				initRegistry();
				initialized = true;
			}
		}
		fContext = context; 
		initialize();
	}

	public static PresentationHandlerRegistry createInstance(IPresentationContext context) {
		return new PresentationHandlerRegistry(context);
	}
	
	private void initialize() {
		for (PropertyHandlerStructure propertyHandler : fPropertyHandlerElements) {
			try {
				// A handler that fails to instantiate is logged and skipped, so the remaining
				// handlers are still registered.
				PresentationHandler handler = propertyHandler.getInstance();
				handler.setContext(fContext);
				register(handler, propertyHandler.getEventKinds(), propertyHandler.getProperties());
			} catch (CoreException e) {
				WorkItemIDEUIPlugin.getDefault().log(
						Messages.PresentationHandlerRegistry_ERROR_CREATING_PRESENTATION_HANDLER, e);
			}
		}

		for (GlobalHandlerStructure globalHandler : fGlobalHandlerElements) {
			try {
				EditorPresentationHandler handler = globalHandler.getInstance();
				handler.setContext(fContext);
				register(handler, globalHandler.getEventKinds());
			} catch (CoreException e) {
				WorkItemIDEUIPlugin.getDefault().log(
						Messages.PresentationHandlerRegistry_ERROR_CREATING_PRESENTATION_HANDLER, e);
			}
		}
	}

	/**
	 * For example, a handler declared for INITIALIZATION and ATTRIBUTE_CHANGE with properties a
	 * and b ends up in four entries: each of the two kinds maps both a and b to the same handler
	 * object.
	 */
	private void register(PresentationHandler handler, List<WorkItemEvent.EventKind> eventKinds, Collection<String> properties) {
		for (WorkItemEvent.EventKind eventKind : eventKinds) {
			if (fHandlers.get(eventKind) == null) {
				fHandlers.put(eventKind, new HashMap<String, PresentationHandler>());
			}
			for (String property : properties) {
				fHandlers.get(eventKind).put(property, handler);
			}
		}
	}
	
	/**
	 * Editor handlers accumulate per kind in declaration order, with no duplicate check.
	 */
	private void register(EditorPresentationHandler handler, List<WorkItemEvent.EventKind> eventKinds) {
		for (WorkItemEvent.EventKind eventKind : eventKinds) {
			if (fEditorHandlers.get(eventKind) == null) {
				fEditorHandlers.put(eventKind, new ArrayList<EditorPresentationHandler>());
			}
			fEditorHandlers.get(eventKind).add(handler);
		}
	}
	
	/**
	 * Returns the live list rather than a copy; a kind with no handlers yields an empty immutable
	 * list.
	 */
	public List<EditorPresentationHandler> getEditorHandlers(WorkItemEvent.EventKind eventKind) {
		List<EditorPresentationHandler> handlers = fEditorHandlers.get(eventKind);
		if (handlers == null) {
			return Collections.emptyList();
		}
		return handlers;
	}

	/**
	 * Returns null when either the kind or the property key has no registered handler.
	 */
	public PresentationHandler getHandler(WorkItemEvent.EventKind eventKind, String identifier) {
		if (fHandlers.get(eventKind) != null) {
			return fHandlers.get(eventKind).get(identifier);
		}
		return null;
	}

	private static void initRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Elements with names other than the two handler element names are ignored.
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(HANDLER_EXTENSION_POINT);
		for (IConfigurationElement element : elements) {
			if (PROPERTY_PRESENTATION_HANDLER.equals(element.getName())) {
				fPropertyHandlerElements.add(new PropertyHandlerStructure(element));
			}
			if (GLOBAL_PRESENTATION_HANDLER.equals(element.getName())) {
				fGlobalHandlerElements.add(new GlobalHandlerStructure(element));
			}
		}

	}

	/**
	 * Returns null for a null or unrecognized name; callers drop such kinds, so a handler
	 * declaring only unknown kinds is never registered for any event.
	 */
	private static WorkItemEvent.EventKind getEventKind(String kind) {
		if (INITIALIZATION.equalsIgnoreCase(kind)) {
			return WorkItemEvent.EventKind.INITIALIZATION;
		}
		if (ATTRIBUTE_CHANGE.equalsIgnoreCase(kind)) {
			return WorkItemEvent.EventKind.ATTRIBUTE_CHANGE;
		}
		if (LIFECYCLE_CHANGE.equalsIgnoreCase(kind)) {
			return WorkItemEvent.EventKind.LIFECYCLE_CHANGE;
		}
		if (EDITOR_INITIALIZED.equalsIgnoreCase(kind)) {
			return WorkItemEvent.EventKind.EDITOR_INITIALIZED;
		}
		return null;
	}

	/**
	 * Captures one property handler declaration: its property keys with display names, its
	 * recognized event kinds, and the element used to create instances.
	 */
	private static class PropertyHandlerStructure {
		Map<String, String> fProperties = new HashMap<String, String>();
		List<WorkItemEvent.EventKind> fEventKinds = new ArrayList<WorkItemEvent.EventKind>();
		IConfigurationElement fElement;

		public PropertyHandlerStructure(IConfigurationElement element) {
			fElement = element;
			for (IConfigurationElement property : element.getChildren(PROPERTY)) {
				// A duplicate key keeps the last display name, and a property without a key
				// attribute is stored under null.
				fProperties.put(property.getAttribute(KEY), property.getAttribute(DISPLAY_NAME));
			}
			for (IConfigurationElement kind : element.getChildren(EVENT_KIND)) {
				WorkItemEvent.EventKind k = getEventKind(kind.getAttribute(KIND));
				if (k != null) {
					fEventKinds.add(k);
				}
			}
		}

		public Collection<String> getProperties() {
			return fProperties.keySet();
		}
		
		public String getPropertyDisplayName(String property) {
			return fProperties.get(property);
		}

		public List<WorkItemEvent.EventKind> getEventKinds() {
			return fEventKinds;
		}

		/**
		 * Each call creates a new handler object from the declared class attribute, and a
		 * CoreException propagates if creation fails.
		 */
		public PresentationHandler getInstance() throws CoreException {
			return (PresentationHandler) fElement.createExecutableExtension(CLASS);
		}
	}

	/**
	 * Like the property structure but without properties, since global handlers receive every
	 * updater context.
	 */
	private static class GlobalHandlerStructure {
		List<WorkItemEvent.EventKind> fEventKinds = new ArrayList<WorkItemEvent.EventKind>();
		IConfigurationElement fElement;

		public GlobalHandlerStructure(IConfigurationElement element) {
			fElement = element;
			for (IConfigurationElement kind : element.getChildren(EVENT_KIND)) {
				WorkItemEvent.EventKind k = getEventKind(kind.getAttribute(KIND));
				if (k != null) {
					fEventKinds.add(k);
				}
			}
		}

		public List<WorkItemEvent.EventKind> getEventKinds() {
			return fEventKinds;
		}

		public EditorPresentationHandler getInstance() throws CoreException {
			return (EditorPresentationHandler) fElement.createExecutableExtension(CLASS);
		}
	}

}
