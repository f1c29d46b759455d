/*
 * Checks that the presentations manager knows each registered presentation kind by its id. It
 * looks up the display name, whether the kind needs an attribute and which attribute types accept
 * it. It also checks that a kind builds the expected part, or null when there is no class or the
 * id is unknown. The attribute helper resolves real attributes from the stub repository, so parts
 * bound to an attribute can be created. A registry is built over an empty context to check which
 * handler class answers each property key and event kind, and which editor-wide handler classes
 * run for each event kind.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.IAuxiliaryItems;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AttributeChangeHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.DependencyHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.EditorPresentationHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationContext;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerRegistry;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.ReadOnlyAttributesHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.RequiredPropertiesHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.StatusHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.VisibilityHandler;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Runs in the IDE: the presentation kinds and the presentation rules come from
 * the plug-in's extensions, and the kinds create the parts that show attributes of their types.
 */
public class PresentationsUITest {

	/**
	 * Common prefix of the kind ids; each check appends the kind's own suffix, e.g. K + "string"
	 * for the string kind.
	 */
	private static final String K = "com.ibm.team.workitem.kind."; //$NON-NLS-1$

	/**
	 * Looks up an attribute by id in the project area of work item 1 of the first stub repository.
	 * It relies on that repository data already being available, since this class sets no data
	 * property of its own.
	 */
	private static IAttribute attribute(String id) throws Exception {
		ITeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		// The work item is used only for its project area, which scopes the attribute lookup
		// below.
		IWorkItem workItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository, 1), null);
		// The client library registered under IWorkItemClient is cast to IWorkItemCommon, so this
		// lookup relies on that library implementing both.
		IWorkItemCommon common = (IWorkItemCommon) repository.getClientLibrary(IWorkItemClient.class);
		return common.findAttribute(workItem.getProjectArea(), id, null);
	}

	@Test
	public void kindsAreRegistered() {
		// The internal type kind must be registered even though it is internal.
		assertTrue(PresentationsManager.getPresentations().contains(K + "internal.type")); //$NON-NLS-1$
		assertEquals("String", PresentationsManager.getDisplayName(K + "string")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Do Not Show", PresentationsManager.getDisplayName(K + "special.doNotShow")); //$NON-NLS-1$ //$NON-NLS-2$
		// An unknown id falls back to the id itself as its display name instead of failing.
		assertEquals("an unknown kind shows its id", "no.such.kind", PresentationsManager.getDisplayName("no.such.kind")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(PresentationsManager.needsAttribute(K + "string")); //$NON-NLS-1$
		// A line separator is a layout kind that is bound to no attribute, unlike the string kind
		// above.
		assertFalse(PresentationsManager.needsAttribute(K + "lineSeparator")); //$NON-NLS-1$
		// getPossibleKinds is keyed by attribute type id and returns a map keyed by kind id:
		// smallString accepts the string kind but not the integer kind, and priority accepts
		// enumeration.
		assertTrue(PresentationsManager.getPossibleKinds("smallString").containsKey(K + "string")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(PresentationsManager.getPossibleKinds("smallString").containsKey(K + "integer")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(PresentationsManager.getPossibleKinds("priority").containsKey(K + "enumeration")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void kindsCreateTheirParts() throws Exception {
		// getPresentation builds a part without an attribute, which fits kinds such as the line
		// separator.
		assertTrue(PresentationsManager.getPresentation(K + "lineSeparator") instanceof LineSeparatorPart); //$NON-NLS-1$
		assertNull("a kind without class shows nothing", PresentationsManager.getPresentation(K + "timeDuration")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull("an unknown kind", PresentationsManager.getPresentation("no.such.kind")); //$NON-NLS-1$ //$NON-NLS-2$

		IAttribute priority = attribute("internalPriority"); //$NON-NLS-1$
		// For the same priority attribute the enumeration kind yields an EnumerationAttributePart,
		// while the integer kind yields null because it does not show that attribute's type.
		assertTrue(PresentationsManager.getAttributePresentation(priority, K + "enumeration") instanceof EnumerationAttributePart); //$NON-NLS-1$
		assertNull("a kind that does not show the type", PresentationsManager.getAttributePresentation(priority, K + "integer")); //$NON-NLS-1$ //$NON-NLS-2$
		// The type, HTML and subscriber kinds each build their own part class for their attribute,
		// so the part chosen depends on the kind and attribute pair.
		assertTrue(PresentationsManager.getAttributePresentation(attribute("workItemType"), K + "internal.type") instanceof EnumerationAttributePart); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(PresentationsManager.getAttributePresentation(attribute("description"), K + "html") instanceof HTMLAttributePart); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(PresentationsManager.getAttributePresentation(attribute("internalSubscriptions"), K + "internal.subscribers") instanceof SubscribersPart); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void rulesAreRegisteredByPropertyAndEvent() {
		// Every context method returns null: looking up registered handlers needs no working copy,
		// workbench window or auxiliary items, so the registry can be built outside an editor.
		PresentationHandlerRegistry registry = PresentationHandlerRegistry.createInstance(new IPresentationContext() {
			public WorkItemWorkingCopy getWorkingCopy() {
				return null;
			}

			public IWorkbenchWindow getWorkbench() {
				return null;
			}

			public IAuxiliaryItems getAuxiliaryItems() {
				return null;
			}
		});
		// Each of the five visibility keys must map to a VisibilityHandler both at INITIALIZATION
		// and on ATTRIBUTE_CHANGE, so visibility is settled when the editor opens and rechecked
		// after each change.
		for (String key : new String[] { "hideIfCreation", "hideIfEmpty", "hideIfEndpointEmpty", "hideIfInState", "hideIfNoProjectLink" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			assertTrue(key, registry.getHandler(WorkItemEvent.EventKind.INITIALIZATION, key) instanceof VisibilityHandler);
			assertTrue(key, registry.getHandler(WorkItemEvent.EventKind.ATTRIBUTE_CHANGE, key) instanceof VisibilityHandler);
		}
		// attributeDependency is registered only for ATTRIBUTE_CHANGE: the same key at
		// INITIALIZATION gives null, and an unknown key gives null rather than an exception.
		assertTrue(registry.getHandler(WorkItemEvent.EventKind.ATTRIBUTE_CHANGE, "attributeDependency") instanceof DependencyHandler); //$NON-NLS-1$
		assertNull(registry.getHandler(WorkItemEvent.EventKind.INITIALIZATION, "attributeDependency")); //$NON-NLS-1$
		assertNull(registry.getHandler(WorkItemEvent.EventKind.ATTRIBUTE_CHANGE, "noSuchProperty")); //$NON-NLS-1$

		// Editor handlers are not tied to a property key. The check compares sets of classes, so
		// order and repeated instances do not matter. ReadOnlyAttributesHandler and
		// RequiredPropertiesHandler run for all three event kinds, StatusHandler only on lifecycle
		// changes, and AttributeChangeHandler only on attribute changes.
		assertEquals(classes(AttributeChangeHandler.class, ReadOnlyAttributesHandler.class, RequiredPropertiesHandler.class), classes(registry, WorkItemEvent.EventKind.ATTRIBUTE_CHANGE));
		assertEquals(classes(ReadOnlyAttributesHandler.class, RequiredPropertiesHandler.class, StatusHandler.class), classes(registry, WorkItemEvent.EventKind.LIFECYCLE_CHANGE));
		assertEquals(classes(ReadOnlyAttributesHandler.class, RequiredPropertiesHandler.class), classes(registry, WorkItemEvent.EventKind.EDITOR_INITIALIZED));
	}

	/**
	 * Builds the expected set from the given classes; a class named twice counts once.
	 */
	private static Set<Class<?>> classes(Class<?>... types) {
		Set<Class<?>> result = new HashSet<Class<?>>();
		for (Class<?> type : types)
			result.add(type);
		return result;
	}

	/**
	 * Maps each registered editor handler to its runtime class, so the comparison checks which
	 * handler classes run for the event kind, not how many instances.
	 */
	private static Set<Class<?>> classes(PresentationHandlerRegistry registry, WorkItemEvent.EventKind kind) {
		Set<Class<?>> result = new HashSet<Class<?>>();
		for (EditorPresentationHandler handler : registry.getEditorHandlers(kind))
			result.add(handler.getClass());
		return result;
	}
}
