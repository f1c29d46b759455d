/*
 * Drives DependencyHandler and VisibilityHandler directly. Each call gets a descriptor that
 * carries the property under test, wrapped around a Recorder, plus an event. The Recorder keeps
 * only the visibility and the dependency list it is given, and null in either means the handler
 * never called it. The working copy comes through the context. With none, hideIfCreation hides the
 * presentation; with the working copy of stored work item 1, it shows it. withWorkItem connects
 * that working copy for the callback and disconnects it afterwards.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.editor.IAuxiliaryItems;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * The presentation rules. The dependency rule reports the listed attributes that an
 * attribute change touched; the visibility rules hide a presentation while the work item is being
 * created or while it is in one of the listed states, and leave it alone when no rule applies.
 */
public class PresentationHandlersTest {

	/** Records what the handlers tell a presentation. */
	private static class Recorder implements IPresentationUpdater {
		/**
		 * A Boolean rather than a boolean, so null tells "setVisible never called" apart from
		 * false.
		 */
		Boolean fVisible;
		/**
		 * Stays null until dependencyChanged is called; it then holds the very list passed in.
		 */
		List<String> fDependencies;

		public void setVisible(boolean visible) {
			fVisible = Boolean.valueOf(visible);
		}

		/**
		 * The remaining updates are ignored, since these tests check only visibility and
		 * dependencies.
		 */
		public void setRequired(boolean required) {
		}

		public void setReadOnly(boolean readOnly) {
		}

		public void dependencyChanged(List<String> dependencies) {
			fDependencies = dependencies;
		}

		public void attributeChanged(WorkItemChangeEvent event) {
		}

		public void setStatus(IStatus status) {
		}

		public void setData(Object data) {
		}
	}

	/**
	 * Only the working copy varies between tests; the workbench and auxiliary items are null,
	 * which these handlers do not need in the cases tested.
	 */
	private static IPresentationContext context(final WorkItemWorkingCopy workingCopy) {
		return new IPresentationContext() {
			public WorkItemWorkingCopy getWorkingCopy() {
				return workingCopy;
			}

			public IWorkbenchWindow getWorkbench() {
				return null;
			}

			public IAuxiliaryItems getAuxiliaryItems() {
				return null;
			}
		};
	}

	/**
	 * Builds a descriptor for a string presentation whose properties are read as key, value pairs.
	 * For example, ("hideIfInState", "done, new") gives one property. An odd count of strings
	 * fails with an index out of bounds on the last key.
	 */
	private static PresentationUpdaterContext presentation(Recorder recorder, String... keysAndValues) {
		Map<String, String> properties = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			properties.put(keysAndValues[i], keysAndValues[i + 1]);
		return new PresentationUpdaterContext(recorder, new PresentationDescriptor("section", "com.ibm.team.workitem.kind.string", "Label", null, properties)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Builds a change event from the changed attribute ids; ids given twice collapse in the set.
	 */
	private static WorkItemChangeEvent change(String... attributeIds) {
		return new WorkItemChangeEvent(null, new HashSet<String>(Arrays.asList(attributeIds)));
	}

	@Test
	public void dependencyRuleReportsTheChangedDependencies() {
		Recorder recorder = new Recorder();
		DependencyHandler handler = new DependencyHandler();
		handler.setContext(context(null));
		// The listed ids are "owner, category ,target", with spaces around the commas, and the
		// change touches category and summary. Only category is both listed and changed, so the
		// result is ["category"], which shows the entries are trimmed.
		handler.handle(presentation(recorder, "attributeDependency", "owner, category ,target"), change("category", "summary")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(Arrays.asList("category"), recorder.fDependencies); //$NON-NLS-1$

		recorder = new Recorder();
		// summary is not listed, so dependencyChanged is never called and the field stays null.
		handler.handle(presentation(recorder, "attributeDependency", "owner"), change("summary")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNull("no call when no dependency changed", recorder.fDependencies); //$NON-NLS-1$
	}

	@Test
	public void hideIfCreationHidesOnlyWhileCreating() throws Exception {
		Recorder recorder = new Recorder();
		VisibilityHandler handler = new VisibilityHandler();
		handler.setContext(context(null));
		// Without a working copy, hideIfCreation hides the presentation at INITIALIZATION.
		handler.handle(presentation(recorder, "hideIfCreation", "true"), new WorkItemEvent(WorkItemEvent.EventKind.INITIALIZATION)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Boolean.FALSE, recorder.fVisible);

		// The same property with the working copy of stored work item 1 leaves the presentation
		// visible.
		withWorkItem(1, new WorkingCopyTest() {
			public void run(WorkItemWorkingCopy workingCopy) {
				Recorder saved = new Recorder();
				VisibilityHandler savedHandler = new VisibilityHandler();
				savedHandler.setContext(context(workingCopy));
				savedHandler.handle(presentation(saved, "hideIfCreation", "true"), new WorkItemEvent(WorkItemEvent.EventKind.INITIALIZATION)); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals(Boolean.TRUE, saved.fVisible);
			}
		});
	}

	@Test
	public void hideIfInStateHidesInTheListedStates() throws Exception {
		// work item 1 of the sample data is in state "new"
		withWorkItem(1, new WorkingCopyTest() {
			public void run(WorkItemWorkingCopy workingCopy) {
				VisibilityHandler handler = new VisibilityHandler();
				handler.setContext(context(workingCopy));

				Recorder hidden = new Recorder();
				// "new" is in "done, new", so the presentation is hidden. "done,resolved", with no
				// space, does not contain it, so the presentation is shown; both spellings of the
				// list are accepted.
				handler.handle(presentation(hidden, "hideIfInState", "done, new"), change("internalState")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				assertEquals(Boolean.FALSE, hidden.fVisible);

				Recorder shown = new Recorder();
				handler.handle(presentation(shown, "hideIfInState", "done,resolved"), change("internalState")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				assertEquals(Boolean.TRUE, shown.fVisible);

				Recorder untouched = new Recorder();
				// A presentation without any visibility property gets no setVisible call at all.
				handler.handle(presentation(untouched, "other", "x"), change("internalState")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				assertNull(untouched.fVisible);
			}
		});
	}

	private interface WorkingCopyTest {
		void run(WorkItemWorkingCopy workingCopy);
	}

	/**
	 * Sets the repository data property to the sample data only when no value is given already, so
	 * a value set outside the test is kept.
	 */
	private static void withWorkItem(int id, WorkingCopyTest test) throws Exception {
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		ITeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		IWorkItemWorkingCopyManager manager = ((IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class)).getWorkItemWorkingCopyManager();
		IWorkItemHandle handle = (IWorkItemHandle) ((IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository, id), null)).getItemHandle();
		// Connects with the full item profile before the working copy is fetched. The finally
		// block disconnects even when an assertion in the callback fails, so the connection does
		// not carry over into later tests.
		manager.connect(handle, IWorkItem.FULL_PROFILE, null);
		try {
			test.run(manager.getWorkingCopy(handle));
		} finally {
			manager.disconnect(handle);
		}
	}
}
