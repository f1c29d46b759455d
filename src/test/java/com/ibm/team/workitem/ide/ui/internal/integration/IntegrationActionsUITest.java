/*
 * Runs the work item actions inside a started workbench against the stub repository. Each test
 * first builds the source its action reads from: console text, an Error Log entry, a problem
 * marker, a JUnit run, a navigator selection or a contributor editor. It then registers display
 * timers that answer the dialogs the action will open, and runs the action. Results are read from
 * the new work item editor's working copy, from the input of the Work Items view, or from the
 * repository store. Waits pump UI events on the UI thread rather than blocking. The parts and
 * dialog timers of a test are cleaned up in closeParts.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.actions.ManageSubscriptionsToWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.actions.SaveAttachmentAction;
import com.ibm.team.workitem.ide.ui.internal.editor.SubscriptionEditorDialog;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.wizards.NewWorkItemWizard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.internal.junit.JUnitCorePlugin;
import org.eclipse.jdt.internal.junit.model.JUnitModel;
import org.eclipse.jdt.internal.junit.model.TestRunSession;
import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestElementContainer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.markers.MarkerItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;
import team.platform.stubs.internal.ui.ContributorEditor;
import team.platform.stubs.internal.ui.ItemEditorInput;
import team.platform.stubs.internal.ui.QueryResultsView;
import team.platform.stubs.internal.ui.TeamArtifactsNavigator;

/**
 * In the started IDE: each action is created as its plugin.xml
 * contribution creates it, gets the part and the selection that the host view gives, and runs; the
 * dialogs it opens are answered from a timer (the native file dialog of SaveAttachmentAction is left out: its save
 * job runs as the action runs it).
 */
public class IntegrationActionsUITest {

	/**
	 * Active page of the first workbench window; parts are opened and closed on it.
	 */
	private IWorkbenchPage fPage;
	/**
	 * Editors and views open before the test; closeParts closes only the ones added after these
	 * snapshots.
	 */
	private final List<IEditorReference> fEditors = new ArrayList<IEditorReference>();
	private final List<IViewReference> fViews = new ArrayList<IViewReference>();

	@Before
	public void rememberParts() {
		fPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		fEditors.addAll(Arrays.asList(fPage.getEditorReferences()));
		fViews.addAll(Arrays.asList(fPage.getViewReferences()));
	}

	/** Set when the test ends: its dialog timers stop (they must not answer the dialogs of later tests). */
	private static java.util.concurrent.atomic.AtomicBoolean fgEnded = new java.util.concurrent.atomic.AtomicBoolean();

	@After
	public void closeParts() {
		// Old timers captured the old flag, so it is set before being replaced; replacing it first
		// would leave those timers running.
		fgEnded.set(true);
		fgEnded = new java.util.concurrent.atomic.AtomicBoolean();
		// Editors are closed without saving, so dirty new work item editors do not prompt.
		for (IEditorReference editor : fPage.getEditorReferences())
			if (!fEditors.contains(editor))
				fPage.closeEditors(new IEditorReference[] { editor }, false);
		for (IViewReference view : fPage.getViewReferences())
			if (!fViews.contains(view))
				fPage.hideView(view);
	}

	private static TeamRepository repository() {
		return TeamRepositoryData.getRepositories().get(0);
	}

	/**
	 * Resolves a work item from its id through a work item URI on the first repository.
	 */
	private static IWorkItem workItem(int id) throws Exception {
		return (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository(), id), null);
	}

	/**
	 * Polls the condition and dispatches UI events between polls, sleeping 10 ms when none are
	 * queued; it fails once 20 seconds have passed. It needs the UI thread, where
	 * Display.getCurrent is not null.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end); //$NON-NLS-1$
			if (!display.readAndDispatch())
				Thread.sleep(10);
		}
	}

	/**
	 * Once a dialog of the type shows and is ready, runs the step on its shell; after 30 seconds
	 * closes the dialogs of the type instead, so that a failing test does not hang.
	 */
	private static boolean[] whenShown(final Class<?> dialog, final Predicate<Shell> ready, final Consumer<Shell> step) {
		// The returned one-element array turns true when the step has run, or when a late timer
		// has closed the dialog. Callers poll it with waitFor.
		final Display display = Display.getCurrent();
		final boolean[] done = new boolean[1];
		final long end = System.currentTimeMillis() + 30000;
		// Captures this test's flag; closeParts sets exactly this object when the test ends.
		final java.util.concurrent.atomic.AtomicBoolean ended = fgEnded;
		// Checks every 100 ms for a shell whose data, the JFace window, is an instance of the
		// dialog class.
		display.timerExec(100, new Runnable() {
			public void run() {
				if (ended.get())
					return;
				// Once past the deadline, a matching dialog is closed without running the step,
				// and the timer stops rescheduling even if no dialog was found.
				boolean late = System.currentTimeMillis() > end;
				for (Shell shell : display.getShells())
					if (!shell.isDisposed() && dialog.isInstance(shell.getData()) && (late || isReady(shell))) {
						try {
							if (!late)
								step.accept(shell);
						} finally {
							// In a finally block, so the dialog is closed and done is set even
							// when the step throws.
							done[0] = true;
							if (!shell.isDisposed())
								((org.eclipse.jface.window.Window) shell.getData()).close();
						}
						// Only the first matching dialog is handled; the timer does not reschedule
						// after it.
						return;
					}
				if (!late)
					display.timerExec(100, this);
			}

			// A predicate that throws, for example while the dialog's widgets are still being
			// built, counts as not ready.
			private boolean isReady(Shell shell) {
				try {
					return ready.test(shell);
				} catch (RuntimeException e) {
					return false;
				}
			}
		});
		return done;
	}

	/**
	 * Finds the first button with the label, using the search helper of the editor UI test.
	 */
	private static Button button(Control control, String label) {
		return com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.find(control, Button.class, label);
	}

	private static Table table(Control control) {
		return com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.find(control, Table.class, null);
	}

	/**
	 * Sends the Selection event straight to the button's listeners instead of clicking it.
	 */
	private static void press(Shell shell, String label) {
		button(shell, label).notifyListeners(SWT.Selection, new Event());
	}

	/** Chooses the defect type in the new work item wizard that shows next and finishes it. */
	private static void finishNewWorkItemWizard() {
		// The dialog counts as ready only once its current page belongs to a NewWorkItemWizard.
		whenShown(WizardDialog.class, shell -> ((WizardDialog) shell.getData()).getCurrentPage().getWizard() instanceof NewWorkItemWizard, shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			NewWorkItemWizard wizard = (NewWorkItemWizard) dialog.getCurrentPage().getWizard();
			try {
				IProjectAreaHandle area = workItem(1).getProjectArea();
				wizard.setProjectArea(area);
				// Sets the project area of work item 1 and its defect type. Checked exceptions are
				// wrapped because a Consumer cannot throw them.
				wizard.setType(((IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class)).findWorkItemType(area, "defect", null)); //$NON-NLS-1$
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Refreshes the buttons so that Finish reflects the values set above before it is
			// pressed.
			dialog.updateButtons();
			press(shell, IDialogConstants.FINISH_LABEL);
		});
	}

	/** Answers the question whether to search for similar work items after the new one is created. */
	private static boolean[] answerSearchQuestion(final boolean yes) {
		// The question dialog is recognized by its title, which must equal the message constant.
		return whenShown(MessageDialog.class, shell -> Messages.CreateWorkItemAction_NEW_WORKITEM.equals(shell.getText()),
				shell -> press(shell, yes ? IDialogConstants.YES_LABEL : IDialogConstants.NO_LABEL));
	}

	/** The working copy of the work item editor that the action opened. */
	private WorkItemWorkingCopy newWorkItemEditor() throws Exception {
		final WorkItemEditor[] editor = new WorkItemEditor[1];
		// Looks only at editors opened during the test and waits until the work item editor's
		// input is resolved. If several match, the last one found is kept.
		waitFor("the new work item editor", () -> { //$NON-NLS-1$
			for (IEditorReference ref : fPage.getEditorReferences())
				if (!fEditors.contains(ref) && ref.getEditor(false) instanceof WorkItemEditor)
					editor[0] = (WorkItemEditor) ref.getEditor(false);
			return editor[0] != null && editor[0].getEditorInput() instanceof WorkItemEditorInput && ((WorkItemEditorInput) editor[0].getEditorInput()).isResolved();
		});
		WorkItemWorkingCopy copy = ((WorkItemEditorInput) editor[0].getEditorInput()).getWorkingCopy();
		// The action opens an unsaved new work item.
		assertTrue(copy.getWorkItem().isNewItem());
		return copy;
	}

	private static String comment(WorkItemWorkingCopy copy) {
		// Reads the text of the UI copy's new-comment document, not the comments already saved.
		return copy.getAdapter(IWorkItemUIWorkingCopy.class).getNewComment().get();
	}

	/** The work items of the Work Items view that opens under the title. */
	private List<?> results(final String title) throws Exception {
		final StructuredViewer[] viewer = new StructuredViewer[1];
		waitFor("the work items " + title, () -> { //$NON-NLS-1$
			// Looks for a Work Items view whose title starts with the title followed by " ("; its
			// viewer's input is returned as a list.
			for (IViewReference ref : fPage.getViewReferences())
				if (QueryResultsView.ID.equals(ref.getId()) && ref.getPart(false) != null && ref.getPart(false).getTitle().startsWith(title + " (")) //$NON-NLS-1$
					viewer[0] = (StructuredViewer) ref.getView(false).getSite().getSelectionProvider();
			return viewer[0] != null;
		});
		return (List<?>) viewer[0].getInput();
	}

	private static List<Integer> ids(List<?> workItems) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : workItems)
			ids.add(((IWorkItem) o).getId());
		return ids;
	}

	@Test
	public void consoleSelectionBecomesANewWorkItemAndItsSimilarOnes() throws Exception {
		// The selection ends in the first frame of a stack trace: the whole trace is taken
		MessageConsole console = new MessageConsole("Integration", null); //$NON-NLS-1$
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		try {
			// The first line becomes the expected summary; the two frames complete the trace.
			String trace = "Saving an empty summary fails\n\tat Sample.save(Sample.java:42)\n\tat Sample.main(Sample.java:7)"; //$NON-NLS-1$
			org.eclipse.ui.console.MessageConsoleStream out = console.newMessageStream();
			out.print("Starting\n" + trace + "\nDone\n"); //$NON-NLS-1$ //$NON-NLS-2$
			out.close();
			// Waits until the last printed line has reached the console document.
			waitFor("the console text", () -> console.getDocument().get().endsWith("Done\n")); //$NON-NLS-1$ //$NON-NLS-2$
			final IConsoleView view = (IConsoleView) fPage.showView(IConsoleConstants.ID_CONSOLE_VIEW);
			view.display(console);
			// Waits until the view shows this console in a text page, whose viewer is selected
			// below.
			waitFor("the console page", () -> view.getConsole() == console && ((PageBookView) view).getCurrentPage() instanceof TextConsolePage); //$NON-NLS-1$
			((TextConsolePage) ((PageBookView) view).getCurrentPage()).getViewer().setSelectedRange("Starting\n".length(), trace.indexOf("(Sample")); //$NON-NLS-1$ //$NON-NLS-2$

			CreateWorkItemFromConsole action = new CreateWorkItemFromConsole();
			action.init(view);
			// Both dialog timers are registered before run, so they are already waiting when the
			// dialogs open.
			finishNewWorkItemWizard();
			boolean[] answered = answerSearchQuestion(true);
			action.run(new Action() {
			});
			// Answering yes makes the action open the search for similar work items that is
			// checked below.
			waitFor("the search question", () -> answered[0]); //$NON-NLS-1$

			WorkItemWorkingCopy copy = newWorkItemEditor();
			assertEquals("Saving an empty summary fails", copy.getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
			assertEquals(trace, copy.getWorkItem().getHTMLDescription().getPlainText());
			assertEquals(trace, comment(copy));
			// the duplicate search: work item 1 is about saving an empty summary too
			assertTrue(ids(results("Related to Saving an empty summary fails")).contains(1)); //$NON-NLS-1$
		} finally {
			// Removes the console even if an assertion failed.
			ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
		}
	}

	/** The Error Log view with the entry of the message selected. */
	private IViewPart errorLogWith(final String message) throws Exception {
		// Opens the Error Log view by its id and calls its getElements method through reflection.
		final IViewPart view = fPage.showView("org.eclipse.pde.runtime.LogView"); //$NON-NLS-1$
		final Object[] entry = new Object[1];
		waitFor("the log entry", () -> { //$NON-NLS-1$
			try {
				for (Object e : (Object[]) view.getClass().getMethod("getElements").invoke(view)) //$NON-NLS-1$
					if (LogEntry.create(e) != null && message.equals(LogEntry.create(e).getMessage()))
						entry[0] = e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return entry[0] != null;
		});
		// The selection is set again on each poll until the view reports it, since the entry may
		// not be in the viewer yet.
		waitFor("the log entry shown", () -> { //$NON-NLS-1$
			view.getSite().getSelectionProvider().setSelection(new StructuredSelection(entry[0]));
			return !view.getSite().getSelectionProvider().getSelection().isEmpty();
		});
		return view;
	}

	@Test
	public void errorLogEntryBecomesANewWorkItem() throws Exception {
		// Only the first line of the two-line message is expected as the summary.
		String message = "Upload of the attachment failed\nsecond line"; //$NON-NLS-1$
		// The exception's description is expected to open the new comment.
		ILog.of(getClass()).log(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message, new IllegalStateException("no connection"))); //$NON-NLS-1$ //$NON-NLS-2$
		IViewPart view = errorLogWith(message);
		LogEntry entry = LogEntry.create(((IStructuredSelection) view.getSite().getSelectionProvider().getSelection()).getFirstElement());
		assertNotNull(entry);

		CreateWorkItemFromErrorLog action = new CreateWorkItemFromErrorLog();
		action.init(view);
		finishNewWorkItemWizard();
		boolean[] answered = answerSearchQuestion(false);
		action.run(null);
		waitFor("the search question", () -> answered[0]); //$NON-NLS-1$

		WorkItemWorkingCopy copy = newWorkItemEditor();
		assertEquals("Upload of the attachment failed", copy.getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
		assertTrue(comment(copy), comment(copy).startsWith("java.lang.IllegalStateException: no connection")); //$NON-NLS-1$
		// The description is compared only when the entry has session data.
		if (entry.getSessionData() != null)
			assertEquals(entry.getSessionData().trim(), copy.getWorkItem().getHTMLDescription().getPlainText());
	}

	@Test
	public void similarWorkItemsAreFoundFromAnErrorLogEntry() throws Exception {
		// The project area is chosen in a dialog, then the work items sharing words are shown
		String message = "Crash when saving an empty summary"; //$NON-NLS-1$
		ILog.of(getClass()).log(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message)); //$NON-NLS-1$
		IViewPart view = errorLogWith(message);
		FindSimilarWorkItemsFromErrorLog action = new FindSimilarWorkItemsFromErrorLog();
		action.init(view);
		// With a null selection passed, extractSummary below still reads the view's own selection.
		action.selectionChanged(new Action() {
		}, null);
		assertEquals(message, action.extractSummary(view.getSite().getSelectionProvider().getSelection()));
		// The project area dialog is ready once its table has rows; the first row is selected, its
		// listeners are notified, and OK is pressed.
		whenShown(org.eclipse.ui.dialogs.ElementListSelectionDialog.class, shell -> table(shell) != null && table(shell).getItemCount() > 0, shell -> {
			table(shell).setSelection(0);
			table(shell).notifyListeners(SWT.Selection, new Event());
			press(shell, IDialogConstants.OK_LABEL);
		});
		action.run(null);
		// Only the first result is checked: it must be work item 1.
		assertEquals(Arrays.asList(1), ids(results(Messages.FindSimilarWorkItemsFromErrorLog_SIMILAR_WI_ERRORLOG)).subList(0, 1));
	}

	@Test
	public void problemMarkersBecomeNewWorkItemsLinkedToTheirResource() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("integration"); //$NON-NLS-1$
		// A workspace project made for the test; the finally block deletes it, forcing removal.
		project.create(null);
		try {
			project.open(null);
			org.eclipse.core.resources.IFile file = project.getFile("Sample.txt"); //$NON-NLS-1$
			file.create(new java.io.ByteArrayInputStream("a\nb\nc\n".getBytes()), true, null); //$NON-NLS-1$
			final IMarker marker = file.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.MESSAGE, "Unknown attribute summary2"); //$NON-NLS-1$
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.LINE_NUMBER, 3);

			final IViewPart view = fPage.showView(org.eclipse.ui.IPageLayout.ID_PROBLEM_VIEW);
			final org.eclipse.jface.viewers.ISelectionProvider viewer = view.getSite().getSelectionProvider();
			// as the view selects the markers given to it (e.g. Go To Marker)
			Class<?> markersView = view.getClass();
			while (!markersView.getSimpleName().equals("ExtendedMarkersView")) //$NON-NLS-1$
				markersView = markersView.getSuperclass();
			final java.lang.reflect.Method select = markersView.getDeclaredMethod("setSelection", StructuredSelection.class, boolean.class); //$NON-NLS-1$
			select.setAccessible(true);
			// Selection is retried until the viewer's first selected element is a MarkerItem,
			// since the view may not list the marker yet.
			waitFor("the marker in the Problems view", () -> { //$NON-NLS-1$
				try {
					select.invoke(view, new StructuredSelection(marker), true);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return ((IStructuredSelection) viewer.getSelection()).getFirstElement() instanceof MarkerItem;
			});

			CreateWorkItemFromMarker action = new CreateWorkItemFromMarker();
			IAction proxy = new Action() {
			};
			// The action is given the Problems view and its selection; it must enable the proxy
			// and set its text.
			action.setActivePart(proxy, view);
			action.selectionChanged(proxy, viewer.getSelection());
			assertTrue(proxy.isEnabled());
			assertEquals(Messages.CreateWorkItemFromMarker_NEW_WORKITEM, proxy.getText());
			finishNewWorkItemWizard();
			action.run(proxy);

			WorkItemWorkingCopy copy = newWorkItemEditor();
			assertEquals("Unknown attribute summary2", copy.getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
			String description = copy.getWorkItem().getHTMLDescription().getPlainText();
			// The description opens with the resource path and a location line that contains the
			// marker's line number.
			assertTrue(description, description.startsWith("Resource: /integration/Sample.txt\nLocation: ")); //$NON-NLS-1$
			assertTrue(description, description.contains("3")); //$NON-NLS-1$
			// The new work item gets exactly one related-artifact link, to the marker's resource.
			assertEquals(1, copy.getReferences().getReferences(WorkItemEndPoints.RELATED_ARTIFACT).size());
		} finally {
			project.delete(true, null);
		}
	}

	/** The failed test of a JUnit run, shown and selected in the JUnit view. */
	private IViewPart junitViewWithFailedTest(final JUnitModel model, File run) throws Exception {
		final IViewPart view = fPage.showView("org.eclipse.jdt.junit.ResultView"); //$NON-NLS-1$
		// Imports the run from the file and adds the session to the model unless the model already
		// holds it.
		TestRunSession session = JUnitModel.importTestRunSession(run);
		if (!model.getTestRunSessions().contains(session))
			model.addTestRunSession(session);
		// The first test case of the first suite, the only one in the run file.
		ITestCaseElement test = (ITestCaseElement) ((ITestElementContainer) session.getChildren()[0]).getChildren()[0];
		// Selection is retried until the view reports it as set.
		waitFor("the failed test in the JUnit view", () -> { //$NON-NLS-1$
			view.getSite().getSelectionProvider().setSelection(new StructuredSelection(test));
			return !view.getSite().getSelectionProvider().getSelection().isEmpty();
		});
		return view;
	}

	/**
	 * The failure text of the imported run; the new comment must begin with it.
	 */
	private static final String TRACE = "java.lang.AssertionError: summary is empty\n\tat com.example.SaveTest.testSave(SaveTest.java:12)"; //$NON-NLS-1$

	/** Runs the action on the failed test of a run as the JUnit view imports it, and answers the search question. */
	private void runOnFailedTest(CreateWorkItemFromTest action, boolean search) throws Exception {
		File run = File.createTempFile("testrun", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		// A run with one suite and one test case whose failure text is TRACE.
		Files.writeString(run.toPath(), "<testrun name=\"SaveTest\" tests=\"1\" started=\"1\" failures=\"1\" errors=\"0\" ignored=\"0\">" //$NON-NLS-1$
				+ "<testsuite name=\"com.example.SaveTest\" time=\"0.01\"><testcase name=\"testSave\" classname=\"com.example.SaveTest\" time=\"0.01\">" //$NON-NLS-1$
				+ "<failure>" + TRACE + "</failure></testcase></testsuite></testrun>"); //$NON-NLS-1$ //$NON-NLS-2$
		JUnitModel model = JUnitCorePlugin.getModel();
		// Sessions present before the run; the finally block removes only the ones added later.
		List<TestRunSession> before = new ArrayList<TestRunSession>(model.getTestRunSessions());
		try {
			IViewPart view = junitViewWithFailedTest(model, run);
			IAction proxy = new Action() {
			};
			action.setActivePart(proxy, view);
			finishNewWorkItemWizard();
			boolean[] answered = answerSearchQuestion(search);
			action.run(proxy);
			waitFor("the search question", () -> answered[0]); //$NON-NLS-1$
		} finally {
			for (TestRunSession session : new ArrayList<TestRunSession>(model.getTestRunSessions()))
				if (!before.contains(session))
					model.removeTestRunSession(session);
			run.delete();
		}
	}

	@Test
	public void failedTestBecomesANewWorkItemLinkedToTheTestMethod() throws Exception {
		runOnFailedTest(new CreateWorkItemFromTest(), false);
		WorkItemWorkingCopy copy = newWorkItemEditor();
		// The summary names the fully qualified class and the method; the first related-artifact
		// link carries the same qualified name as its comment.
		assertEquals("Test com.example.SaveTest.testSave failed", copy.getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
		assertTrue(comment(copy), comment(copy).startsWith(TRACE));
		assertEquals("com.example.SaveTest.testSave", //$NON-NLS-1$
				copy.getReferences().getReferences(WorkItemEndPoints.RELATED_ARTIFACT).get(0).getComment());
	}

	@Test
	public void failedJUnit4TestRunInTheIDEBecomesANewWorkItem() throws Exception {
		// With JUnit 4: a failing test of a Java project is run as the Run As > JUnit Test
		// shortcut runs it; its failure in the JUnit view becomes the new work item
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("junit4"); //$NON-NLS-1$
		project.create(null);
		JUnitModel model = JUnitCorePlugin.getModel();
		List<TestRunSession> before = new ArrayList<TestRunSession>(model.getTestRunSessions());
		try {
			project.open(null);
			org.eclipse.core.resources.IProjectDescription description = project.getDescription();
			// The project gets the Java nature and a classpath of its root as the source folder,
			// the JRE container and the JUnit 4 container, with output to bin.
			description.setNatureIds(new String[] { org.eclipse.jdt.core.JavaCore.NATURE_ID });
			project.setDescription(description, null);
			org.eclipse.jdt.core.IJavaProject javaProject = org.eclipse.jdt.core.JavaCore.create(project);
			javaProject.setRawClasspath(new org.eclipse.jdt.core.IClasspathEntry[] { org.eclipse.jdt.core.JavaCore.newSourceEntry(project.getFullPath()),
					org.eclipse.jdt.core.JavaCore.newContainerEntry(new org.eclipse.core.runtime.Path("org.eclipse.jdt.launching.JRE_CONTAINER")), //$NON-NLS-1$
					org.eclipse.jdt.core.JavaCore.newContainerEntry(org.eclipse.jdt.junit.JUnitCore.JUNIT4_CONTAINER_PATH) }, project.getFullPath().append("bin"), null); //$NON-NLS-1$
			project.getFile("SaveTest.java").create(new java.io.ByteArrayInputStream(("public class SaveTest {\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "\t@org.junit.Test public void save() { org.junit.Assert.fail(\"summary is empty\"); }\n}\n").getBytes()), true, null); //$NON-NLS-1$
			// A full build, followed by a check for error markers. An expected empty list makes a
			// broken classpath fail here with the messages, rather than at launch.
			project.build(org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD, null);
			List<Object> errors = new ArrayList<Object>();
			for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, org.eclipse.core.resources.IResource.DEPTH_INFINITE))
				if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
					errors.add(marker.getAttribute(IMarker.MESSAGE));
			assertEquals(Arrays.asList(), errors);
			// Launches the class in run mode, the way Run As > JUnit Test does.
			new org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut().launch(new StructuredSelection(javaProject.findType("SaveTest")), "run"); //$NON-NLS-1$ //$NON-NLS-2$
			final TestRunSession[] run = new TestRunSession[1];
			// Up to three waits of 20 seconds each. A timeout is swallowed except on the third
			// try, when it is rethrown.
			for (int i = 0; i < 3 && run[0] == null; i++) // the test JVM may take a while to start
				try {
					waitFor("the JUnit 4 run", () -> { //$NON-NLS-1$
						for (TestRunSession session : model.getTestRunSessions())
							if (!before.contains(session) && !session.isRunning() && session.getFailureCount() == 1)
								run[0] = session;
						return run[0] != null;
					});
				} catch (AssertionError e) {
					if (i == 2)
						throw e;
				}
			final IViewPart view = fPage.showView("org.eclipse.jdt.junit.ResultView"); //$NON-NLS-1$
			final ITestCaseElement test = (ITestCaseElement) ((ITestElementContainer) run[0].getChildren()[0]).getChildren()[0];
			waitFor("the failed test in the JUnit view", () -> { //$NON-NLS-1$
				view.getSite().getSelectionProvider().setSelection(new StructuredSelection(test));
				return !view.getSite().getSelectionProvider().getSelection().isEmpty();
			});
			CreateWorkItemFromTest action = new CreateWorkItemFromTest();
			IAction proxy = new Action() {
			};
			action.setActivePart(proxy, view);
			finishNewWorkItemWizard();
			boolean[] answered = answerSearchQuestion(false);
			action.run(proxy);
			waitFor("the search question", () -> answered[0]); //$NON-NLS-1$
			WorkItemWorkingCopy copy = newWorkItemEditor();
			// The class is in the default package, so the summary names it without a package.
			assertEquals("Test SaveTest.save failed", copy.getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
			assertTrue(comment(copy), comment(copy).startsWith("java.lang.AssertionError: summary is empty")); //$NON-NLS-1$
		} finally {
			for (TestRunSession session : new ArrayList<TestRunSession>(model.getTestRunSessions()))
				if (!before.contains(session))
					model.removeTestRunSession(session);
			project.delete(true, null);
		}
	}

	@Test
	public void similarWorkItemsAreFoundForAFailedTest() throws Exception {
		// The work item set up from the test is searched for (work item 1 is about an empty summary too)
		runOnFailedTest(new FindSimilarWorkItemsFromTest(), true);
		// The search is answered yes, so the Work Items view opens under the new work item's
		// summary.
		assertTrue(ids(results("Related to Test com.example.SaveTest.testSave failed")).contains(1)); //$NON-NLS-1$
	}

	@Test
	public void subscribersAreAssignedToAllSelectedWorkItemsAndRemoved() throws Exception {
		// Bob, subscribed to work item 1, is assigned to work items 1 and 4, then removed from 4
		manageSubscribers(SubscriptionEditorDialogButtons.ASSIGN_TO_ALL, 1, 4);
		assertEquals(Arrays.asList("Bob Brown", "Carol Clark"), subscribers(4)); //$NON-NLS-1$ //$NON-NLS-2$
		manageSubscribers(SubscriptionEditorDialogButtons.REMOVE, 4);
		assertEquals(Arrays.asList("Carol Clark"), subscribers(4)); //$NON-NLS-1$
		assertEquals(Arrays.asList("Alice Adams", "Bob Brown"), subscribers(1)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Buttons of the subscription dialog, each holding the label that press looks up.
	 */
	private enum SubscriptionEditorDialogButtons {
		ASSIGN_TO_ALL(com.ibm.team.workitem.ide.ui.internal.editor.Messages.SubscriptionEditorDialog_ASSIGN_TO_ALL_BUTTON),
		REMOVE(com.ibm.team.workitem.ide.ui.internal.editor.Messages.SubscriptionEditorDialog_REMOVE_BUTTON);
		final String fLabel;
		SubscriptionEditorDialogButtons(String label) {
			fLabel = label;
		}
	}

	/**
	 * Names of the work item's current subscribers, read again from the store and sorted so the
	 * comparison does not depend on order.
	 */
	private static List<String> subscribers(int id) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object c : workItem(id).getSubscriptions().getContents())
			names.add(((IContributor) repository().store().current(((com.ibm.team.repository.common.IContributorHandle) c).getItemId())).getName());
		names.sort(null);
		return names;
	}

	/** Runs Manage Subscribers on the work items: selects Bob in the dialog, presses the button, then OK. */
	private void manageSubscribers(final SubscriptionEditorDialogButtons button, int... ids) throws Exception {
		List<Object> selection = new ArrayList<Object>();
		for (int id : ids)
			selection.add(workItem(id));
		// The last work item's state id before the change; a new state id shows the save has
		// happened.
		final IWorkItem last = workItem(ids[ids.length - 1]);
		ManageSubscriptionsToWorkItemAction action = new ManageSubscriptionsToWorkItemAction();
		action.setActivePart(null, fPage.showView(TeamArtifactsNavigator.ID));
		action.selectionChanged(null, new StructuredSelection(selection));
		// The dialog counts as ready once its Add button is enabled. The step selects the
		// contributor row by name, notifies the table, and presses the given button and then OK.
		whenShown(SubscriptionEditorDialog.class, shell -> button(shell, com.ibm.team.workitem.ide.ui.internal.editor.Messages.SubscriptionEditorDialog_ADD_BUTTON).isEnabled(), shell -> {
			Table table = table(shell);
			for (TableItem item : table.getItems())
				if ("Bob Brown".equals(((IContributor) item.getData()).getName())) //$NON-NLS-1$
					table.setSelection(item);
			table.notifyListeners(SWT.Selection, new Event());
			press(shell, button.fLabel);
			press(shell, IDialogConstants.OK_LABEL);
		});
		action.run(null);
		// Only the last work item is watched: the wait ends when its state id changes.
		waitFor("the saved subscriptions", () -> { //$NON-NLS-1$
			try {
				return !workItem(last.getId()).getStateId().equals(last.getStateId());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void selectedAttachmentIsSavedToAFile() throws Exception {
		// Enabled for an attachment of the navigator; the file chosen in the (native) file
		// dialog is written by the action's save job
		IAttachment attachment = (IAttachment) repository().store().all(IAttachment.ITEM_TYPE).get(0);
		SaveAttachmentAction action = new SaveAttachmentAction();
		IAction proxy = new Action() {
		};
		action.setActivePart(proxy, fPage.showView(TeamArtifactsNavigator.ID));
		// The action must stay disabled for a work item and become enabled for an attachment.
		action.selectionChanged(proxy, new StructuredSelection(workItem(1)));
		assertFalse(proxy.isEnabled());
		action.selectionChanged(proxy, new StructuredSelection(attachment));
		assertTrue(proxy.isEnabled());

		File file = File.createTempFile("attachment", ".log"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// The nested save job is built through reflection with the repository, the attachment
			// and the target file, then scheduled directly.
			java.lang.reflect.Constructor<?> job = Class.forName(SaveAttachmentAction.class.getName() + "$FileSaveJob") //$NON-NLS-1$
					.getConstructor(com.ibm.team.repository.client.ITeamRepository.class, IAttachment.class, File.class);
			job.setAccessible(true);
			Job save = (Job) job.newInstance(repository(), attachment, file);
			save.schedule();
			// A job's result stays null until it finishes, so a non-null result marks the end of
			// the save.
			waitFor("the saved file", () -> save.getResult() != null); //$NON-NLS-1$
			assertTrue(save.getResult().toString(), save.getResult().isOK());
			assertTrue(Files.readString(file.toPath()).startsWith("java.lang.IllegalStateException: summary is empty")); //$NON-NLS-1$
		} finally {
			file.delete();
		}
	}

	@Test
	public void mailConfigurationIsAPageOfTheUserEditorAndSavedWithTheUser() throws Exception {
		IContributor carol = null;
		for (Object c : repository().store().all(IContributor.ITEM_TYPE))
			if ("carol".equals(((IContributor) c).getUserId())) //$NON-NLS-1$
				carol = (IContributor) c;
		String key = "com.ibm.team.workitem.mail.Configuration"; //$NON-NLS-1$
		// The extension value before the test, or null when the contributor has no details; it is
		// written back at the end.
		String before = details(carol) == null ? null : details(carol).getLargeStringExtension(key);
		FormEditor editor = (FormEditor) fPage.openEditor(new ItemEditorInput(carol, null), ContributorEditor.ID);
		String id = "com.ibm.team.workitem.ide.ui.internal.mailconfig.MailConfigFormPage"; //$NON-NLS-1$
		// A non-null return shows the mail configuration page exists in the user editor.
		assertNotNull(editor.setActivePage(id));
		editor.findPage(id).doSave(new org.eclipse.core.runtime.NullProgressMonitor());
		assertFalse(editor.findPage(id).isDirty());

		IContributorDetails details = details(carol);
		String configuration = details.getLargeStringExtension(key);
		assertTrue(configuration, configuration.contains("<mailconfiguration") && configuration.contains("<global>")); //$NON-NLS-1$ //$NON-NLS-2$
		// Writes the earlier value back to a working copy of the details and saves it against the
		// current contributor, so later runs see the original configuration.
		IContributorDetails restored = (IContributorDetails) details.getWorkingCopy();
		restored.setLargeStringExtension(key, before);
		repository().contributorManager().setContributorDetails((IContributor) repository().store().current(carol.getItemId()), restored, null);
	}

	@Test
	public void aMailConfigurationTheRepositoryRefusesStaysDirty() throws Exception {
		IContributor user = (IContributor) repository().store().all(IContributor.ITEM_TYPE).get(0);
		FormEditor editor = (FormEditor) fPage.openEditor(new ItemEditorInput(user, null), ContributorEditor.ID);
		org.eclipse.ui.forms.editor.IFormPage page = editor.findPage("com.ibm.team.workitem.ide.ui.internal.mailconfig.MailConfigFormPage"); //$NON-NLS-1$
		editor.setActivePage(page.getId());
		// Marks the page dirty through its private setter, so that doSave has something to save.
		java.lang.reflect.Method dirty = page.getClass().getDeclaredMethod("setDirty", boolean.class); //$NON-NLS-1$
		dirty.setAccessible(true);
		dirty.invoke(page, true);
		java.lang.reflect.Field manager = page.getEditorInput().getClass().getDeclaredField("fContributorManager"); //$NON-NLS-1$
		manager.setAccessible(true);
		// Swaps the input's contributor manager for a proxy whose every method throws, making the
		// repository refuse the save.
		manager.set(page.getEditorInput(), java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { com.ibm.team.repository.client.IContributorManager.class },
				(proxy, method, args) -> { throw new com.ibm.team.repository.common.TeamRepositoryException("refused"); })); //$NON-NLS-1$
		org.eclipse.core.runtime.NullProgressMonitor monitor = new org.eclipse.core.runtime.NullProgressMonitor();
		page.doSave(monitor);
		// After the failed save the page must still be dirty and the monitor cancelled.
		assertTrue(page.isDirty());
		assertTrue(monitor.isCanceled());
	}

	/**
	 * The contributor as currently stored, and its current details, or null when it has none.
	 */
	private static IContributorDetails details(IContributor contributor) {
		IContributor current = (IContributor) repository().store().current(contributor.getItemId());
		return current.getDetails() == null ? null : (IContributorDetails) repository().store().current(current.getDetails().getItemId());
	}
}
