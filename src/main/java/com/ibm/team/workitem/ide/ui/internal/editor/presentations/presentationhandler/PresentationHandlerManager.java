/*
 * Keeps the updater contexts of one editor and dispatches work item events to them through a
 * PresentationHandlerRegistry built for that editor's context. For each event, every editor-wide
 * handler registered for the event kind receives the whole list first. Then each context is
 * matched against the property handlers for its descriptor's property keys. Adding an updater
 * immediately replays an initialization event for just that updater, while notifyEditorInitialized
 * sends an editor-initialized event to editor-wide handlers only.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Manages the {@link IPresentationElement}s of a {@link PresentationElementHolder}
 */
public class PresentationHandlerManager {

	/**
	 * Other methods iterate over copies or inside synchronized(fPresentationContexts), because
	 * plain iteration of a synchronized list takes no lock.
	 */
	private List<PresentationUpdaterContext> fPresentationContexts = Collections.synchronizedList(new ArrayList<PresentationUpdaterContext>());
	private PresentationHandlerRegistry fRegistry;

	public PresentationHandlerManager(IPresentationContext context) {
		fRegistry = PresentationHandlerRegistry.createInstance(context);		
	}
		
	/**
	 * Collects one handler for each descriptor property key that has a handler for this event
	 * kind, then runs them in the map's key iteration order. Keys with no handler, and descriptors
	 * with a null property map, contribute nothing.
	 */
	private void processEvent(PresentationUpdaterContext updater, WorkItemEvent event) {
		List<PresentationHandler> handlers = new ArrayList<PresentationHandler>();
		Map<String, String> properties = updater.getPresentationDescriptor().getProperties();
		if (properties != null) {
			for (String key : properties.keySet()) {
				PresentationHandler handler = fRegistry.getHandler(event.getKind(), key);
				if (handler != null) {
					handlers.add(handler);
				}
			}
		}
		
		for (PresentationHandler handler : handlers) {
			handler.handle(updater, event);
		}
	}

	public void presentationEvent(WorkItemEvent event) {
		// Dispatching over a copy keeps the loops unaffected when an updater is added or removed
		// while this event is handled.
		List<PresentationUpdaterContext> presentationContextsCopy = new ArrayList<PresentationUpdaterContext>();
		presentationContextsCopy.addAll(fPresentationContexts);
		for (EditorPresentationHandler fHandler : fRegistry.getEditorHandlers(event.getKind())) {
			fHandler.handle(presentationContextsCopy, event);
		}
		for (PresentationUpdaterContext context : presentationContextsCopy) {
			processEvent(context, event);
		}
	}
	
	public void addPresentationUpdater(IPresentationUpdater updater, PresentationDescriptor desc) {
		PresentationUpdaterContext context = new PresentationUpdaterContext(updater, desc);
		fPresentationContexts.add(context);
		WorkItemEvent init = new WorkItemEvent() {

			public EventKind getKind() {
				return WorkItemEvent.EventKind.INITIALIZATION;
			}
		};
			
		for (EditorPresentationHandler fHandler : fRegistry.getEditorHandlers(WorkItemEvent.EventKind.INITIALIZATION)) {
			fHandler.handle(Collections.singletonList(context), init);
		}
		processEvent(context, init);
	}
	
	public void notifyEditorInitialized() {
		if (fPresentationContexts.isEmpty()) {
			return;
		}
		List<PresentationUpdaterContext> presentationContextsCopy = new ArrayList<PresentationUpdaterContext>();
		presentationContextsCopy.addAll(fPresentationContexts);
		WorkItemEvent init = new WorkItemEvent() {
			public EventKind getKind() {
				return WorkItemEvent.EventKind.EDITOR_INITIALIZED;
			}
		};

		for (EditorPresentationHandler fHandler : fRegistry.getEditorHandlers(WorkItemEvent.EventKind.EDITOR_INITIALIZED)) {
			fHandler.handle(presentationContextsCopy, init);
		}
	}

	public void removePresentationUpdater(IPresentationUpdater updater) {
		PresentationUpdaterContext c = null;
		synchronized (fPresentationContexts) {
			for (PresentationUpdaterContext context : fPresentationContexts) {
				if (context.equalsUpdater(updater)) {
					c = context;
					break;
				}				
			}
		}
		if (c != null) {
			fPresentationContexts.remove(c);
		}
	}
}
