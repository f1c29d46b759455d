/*
 * Drives the work item editor in the running workbench through JUnit, with every test starting on
 * sample work item 6, which the @Before method opens and the @After method closes without saving.
 * The tests reach the editor's actions through its action bars, title menu, handler service and
 * adapters, and its form parts through a depth-first search of a page's managed form. Modal
 * dialogs and wizards are answered by runnables queued on the display timer, which poll every 200
 * ms for up to 20 s. These runnables must be queued before the call that opens the dialog, because
 * that call blocks until the dialog closes. Tests that reopen the editor replace fPage and
 * fEditor, and the shared repository data they change is put back before they end.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.find;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.pressWhenShown;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.repository;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.waitFor;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.workItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.ui.editor.TeamFormPartContainer;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.actions.DeleteWorkItemAction;
import com.ibm.team.workitem.ide.ui.internal.editor.part.ApprovalsPart;
import com.ibm.team.workitem.ide.ui.internal.editor.part.DiscussionPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.VotesPart;
import com.ibm.team.workitem.ide.ui.internal.wizards.ExtractWorkItemWizard;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;
import team.platform.stubs.internal.ui.QueryResultsView;

/**
 * Runs in the IDE on the sample data, on the work item editor as the plug-in contributes it (its
 * action bar contributor, commands, title menu and presentations): print, delete a work
 * item and its links and delete rows of the editor's tables, quick query on the selection, a new
 * work item from the selected text, votes and voters, a page another plug-in adds
 * through the editorPages extension point (the test fragment's ContributedTestPage), go to
 * the next annotation, content assist for people and work items in a comment and a
 * save made elsewhere shown in the editor and taken in, with its links, by Refresh and Revert, and Find/Replace
 * in the editor's texts.
 */
public class WorkItemEditorJobsUITest {

	/**
	 * Active page of the first workbench window, set by open and used by close to close the editor
	 * again.
	 */
	private IWorkbenchPage fPage;
	/**
	 * Editor under test; a test that closes it itself sets it to null so close skips it.
	 */
	private WorkItemEditor fEditor;

	/** Closes the next wizard dialog that shows and hands back its wizard. */
	private static Object[] closeWizardWhenShown() {
		// Display.getCurrent needs the UI thread; the queued runnable then runs inside the event
		// loop of the modal wizard dialog while the caller's command blocks.
		final Display display = Display.getCurrent();
		// One-element array so the anonymous runnable can hand the wizard back; the caller polls
		// wizard[0] until it is set.
		final Object[] wizard = new Object[1];
		// Deadline 20000 ms from now; after it the runnable stops queueing itself and wizard[0]
		// stays null, so the caller's waitFor fails instead of hanging.
		final long end = System.currentTimeMillis() + 20000;
		// First check after 200 ms, then again every 200 ms, so up to about 100 checks fit before
		// the deadline.
		display.timerExec(200, new Runnable() {
			public void run() {
				// A JFace window stores itself as its shell's data, which is how a wizard dialog
				// shell is told apart from other shells; only the first one found is handled.
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof WizardDialog && !shell.isDisposed()) {
						WizardDialog dialog = (WizardDialog) shell.getData();
						// The wizard is read before close because closing disposes the dialog and
						// its pages.
						wizard[0] = dialog.getCurrentPage().getWizard();
						dialog.close();
						return;
					}
				// No wizard shell yet: try again in 200 ms while the deadline has not passed.
				if (System.currentTimeMillis() < end)
					display.timerExec(200, this);
			}
		});
		// Returned at once, still empty; it is filled later from inside the dialog's event loop.
		return wizard;
	}

	/**
	 * Each test starts with work item 6 of the sample data open in the editor.
	 */
	@Before
	public void open() throws Exception {
		open((IWorkItemHandle) workItem(6).getItemHandle());
	}

	/** Opens the work item as the navigator does (its editor input adapter and editor id). */
	private void open(IWorkItemHandle handle) throws Exception {
		// The editor opens on the active page of the first workbench window, the page close uses
		// later.
		fPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		IEditorPart editor = WorkItemUI.openEditor(fPage, handle);
		// The message names the part that opened if it is not the work item editor.
		assertTrue(String.valueOf(editor), editor instanceof WorkItemEditor);
		fEditor = (WorkItemEditor) editor;
		// Waits until the input's working copy is resolved and the overview page exists, so tests
		// never read an unresolved work item or a page not yet added.
		waitFor("the work item to load", () -> fEditor.getEditorInput() instanceof WorkItemEditorInput //$NON-NLS-1$
				&& ((WorkItemEditorInput) fEditor.getEditorInput()).isResolved() && fEditor.findPage("com.ibm.team.workitem.tab.overview") != null); //$NON-NLS-1$
	}

	/**
	 * Closes with save set to false, so edits a test left in the editor are dropped and no save
	 * prompt blocks the next test.
	 */
	@After
	public void close() {
		// Null when the test already closed its editor itself, as after deleting the work item.
		if (fEditor != null)
			fPage.closeEditor(fEditor, false);
	}

	/**
	 * The working copy of the editor's input; changes set on it show in the editor and make it
	 * dirty, and Refresh and Revert replace its state.
	 */
	private WorkItemWorkingCopy workingCopy() {
		return ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy();
	}

	/** The handler the editor's contributor set for the global action. */
	private IAction globalAction(ActionFactory factory) {
		// Null if the contributor set no handler for that action id.
		return fEditor.getEditorSite().getActionBars().getGlobalActionHandler(factory.getId());
	}

	/** The part of the class on the editor page (in its sections), once the page is shown. */
	private <T> T part(String pageId, Class<T> type) {
		// The page is activated first so its managed form and parts have been created before they
		// are searched.
		fEditor.setActivePage(pageId);
		// Parts are searched in the form's order and the first match wins.
		for (IFormPart part : fEditor.findPage(pageId).getManagedForm().getParts()) {
			Object found = search(part, type);
			if (found != null)
				return type.cast(found);
		}
		// Fails the test, naming the class and page, when nothing matches.
		throw new AssertionError("no " + type.getSimpleName() + " on " + pageId); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Depth-first: the object itself if it is of the type, else its children; only part containers
	 * and section parts have children, so any other object ends the branch with null.
	 */
	private static Object search(Object part, Class<?> type) {
		if (type.isInstance(part))
			return part;
		Object[] children = part instanceof TeamFormPartContainer ? ((TeamFormPartContainer) part).getParts()
				: part instanceof TeamFormSectionPart ? ((TeamFormSectionPart) part).getParts() : new Object[0];
		for (Object child : children) {
			Object found = search(child, type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Selects the first word of the editor's first visible text viewer. */
	private ISourceViewer selectFirstWord() {
		// The adapter gives the pane of the editor's text viewers; the first visible one is the
		// one the user sees first.
		SourceViewerPane pane = (SourceViewerPane) fEditor.getAdapter(SourceViewerPane.class);
		ISourceViewer viewer = pane.getFirstVisibleSourceViewer();
		// Trim and split on whitespace: for "  Fix the icon" this gives "Fix"; an empty document
		// gives a single empty string and the next assertion fails.
		String word = viewer.getDocument().get().trim().split("\\s+")[0]; //$NON-NLS-1$
		assertFalse(word.isEmpty());
		// indexOf on the untrimmed text finds the word where it first starts, since only
		// whitespace comes before it.
		viewer.setSelectedRange(viewer.getDocument().get().indexOf(word), word.length());
		return viewer;
	}

	@Test
	public void printWritesTheWorkItemAsHtml() throws Exception {
		// The Print handler the editor's contributor set; it must be enabled for a clean editor.
		IAction print = globalAction(ActionFactory.PRINT);
		assertTrue(print.isEnabled());
		// The printed HTML is looked for in the Java temp directory.
		File tmp = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		// One second back, so a file written right away still counts on file systems that store
		// coarse modification times.
		long start = System.currentTimeMillis() - 1000;
		// Editors open before printing, so the ones the print opens can be closed at the end.
		List<IEditorPart> before = Arrays.asList(fPage.getEditors());
		// The summary's plain text, which the printed HTML must contain.
		String summary = workingCopy().getWorkItem().getHTMLSummary().getPlainText();
		print.run(); // no print dialog: the work item goes to a browser as HTML
		File[] html = new File[1];
		// Only non-empty files named workitem*.html changed since start count; if more than one
		// matches, the last one listed wins.
		waitFor("the printed file", () -> { //$NON-NLS-1$
			for (File f : tmp.listFiles())
				if (f.getName().startsWith("workitem") && f.getName().endsWith(".html") && f.lastModified() >= start && f.length() > 0) //$NON-NLS-1$ //$NON-NLS-2$
					html[0] = f;
			return html[0] != null;
		});
		// Read as UTF-8 to compare with the summary's text.
		String text = new String(Files.readAllBytes(html[0].toPath()), StandardCharsets.UTF_8);
		// Deleted before the assertion so a failure leaves no file behind.
		html[0].delete();
		assertTrue(text, text.contains(summary));
		// Events are pumped for two seconds, sleeping 20 ms when idle, so the browser opened by
		// the UI job shows up before cleanup.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) // the browser opens in a UI job
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
		// Each editor that was not open before printing is closed without saving.
		for (IEditorPart editor : fPage.getEditors())
			if (!before.contains(editor))
				fPage.closeEditor(editor, false);
	}

	@Test
	public void printIsDisabledWhileTheEditorIsDirty() throws Exception {
		// A change through the working copy makes the editor dirty, which must turn Print off.
		workingCopy().getWorkItem().setHTMLSummary(XMLString.createFromPlainText("Not printed")); //$NON-NLS-1$
		waitFor("the editor to become dirty", () -> fEditor.isDirty()); //$NON-NLS-1$
		assertFalse(globalAction(ActionFactory.PRINT).isEnabled());
	}

	@Test
	public void deleteFromTheTitleMenuDeletesTheWorkItemAndClosesItsEditor() throws Exception {
		// Builds a second work item to delete, so the shared sample items stay in place.
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		IWorkItemWorkingCopyManager manager = client.getWorkItemWorkingCopyManager();
		// A new defect in item 6's project area, with item 6's category and a related-work-item
		// link to item 6 added next.
		IWorkItemHandle handle = manager.connectNew(client.findWorkItemType(workItem(6).getProjectArea(), "defect", null), null); //$NON-NLS-1$
		WorkItemWorkingCopy copy = manager.getWorkingCopy(handle);
		copy.getWorkItem().setHTMLSummary(XMLString.createFromPlainText("To be deleted")); //$NON-NLS-1$
		copy.getWorkItem().setCategory(workItem(6).getCategory());
		IWorkItemHandle six = (IWorkItemHandle) workItem(6).getItemHandle();
		com.ibm.team.links.common.registry.IEndPointDescriptor related = com.ibm.team.links.common.registry.ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.relatedworkitem").getTargetEndPointDescriptor(); //$NON-NLS-1$
		copy.getReferences().add(related, com.ibm.team.workitem.rcp.ui.internal.util.Utils.createReference(six));
		// The save must succeed before the item can be opened and deleted.
		com.ibm.team.workitem.client.IDetailedStatus status = copy.save(null);
		assertTrue(status.getMessage(), status.isOK());
		IWorkItemHandle saved = (IWorkItemHandle) copy.getWorkItem().getItemHandle();
		// The working copy is released once the handle is kept; the editor connects its own.
		manager.disconnect(copy.getWorkItem());
		// Item 6's editor is closed before the new item opens in its place.
		close();
		// The property is set only while the editor opens and is cleared in finally, so no other
		// test sees it.
		System.setProperty("workitem.deleteWithoutRepoAdmin", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			open(saved);
		} finally {
			System.clearProperty("workitem.deleteWithoutRepoAdmin"); //$NON-NLS-1$
		}
		// The header form's menu is the editor's title menu.
		MenuManager menu = (MenuManager) fEditor.getHeaderForm().getForm().getForm().getMenuManager();
		// Firing Show lets the menu's show listeners fill it as when the user opens it; the items
		// are read only after that.
		menu.getMenu().notifyListeners(SWT.Show, new Event()); // as the menu opens
		IAction delete = null;
		// Any DeleteWorkItemAction contributed to the menu is taken; if there are several, the
		// last wins.
		for (IContributionItem item : menu.getItems())
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof DeleteWorkItemAction)
				delete = ((ActionContributionItem) item).getAction();
		// Hide ends the simulated opening started by Show.
		menu.getMenu().notifyListeners(SWT.Hide, new Event());
		assertNotNull("the title menu offers Delete", delete); //$NON-NLS-1$
		assertTrue(delete.isEnabled());
		// Queued before run, because the confirmation dialog is modal and run blocks until it
		// closes.
		pressWhenShown(IDialogConstants.OK_LABEL); // "Delete the work item?"
		delete.run();
		// Deleting the item closes its editor; fEditor is then null so close does nothing.
		waitFor("the editor to close", () -> !Arrays.asList(fPage.getEditors()).contains(fEditor)); //$NON-NLS-1$
		fEditor = null;
		// Fetching the deleted item must throw ItemNotFoundException; any result means it still
		// exists.
		IAuditableClient auditable = (IAuditableClient) repository().getClientLibrary(IAuditableClient.class);
		try {
			auditable.fetchCurrentAuditable(saved, IWorkItem.FULL_PROFILE, null);
			fail("the work item is still there"); //$NON-NLS-1$
		} catch (ItemNotFoundException expected) {
			// deleted
		}
		// Item 6 opens again, and none of its related links may point at the deleted item.
		open(six); // the item it was linked to opens, without the link
		for (com.ibm.team.links.common.IReference reference : workingCopy().getReferences().getReferences(related))
			assertFalse(((com.ibm.team.links.common.IItemReference) reference).getReferencedItem().sameItemId(saved));
	}

	@Test
	public void deleteRemovesTheSelectedApprovalRow() throws Exception {
		// A new approval of the first approval type is added to the working copy only and is never
		// saved.
		IApprovals approvals = workingCopy().getWorkItem().getApprovals();
		IApprovalDescriptor review = approvals.createDescriptor(WorkItemApprovals.getTypes().get(0).getIdentifier(), "Editor test review"); //$NON-NLS-1$
		approvals.add(review);
		ApprovalsPart part = part("com.ibm.team.workitem.tab.approvals", ApprovalsPart.class); //$NON-NLS-1$
		// The part selects the new row and focuses the table.
		part.setApprovalSelection(review); // selects the row and focuses the table
		// With no focused viewer part, a FocusIn event on the approvals page's tree stands in for
		// the focus the table would get from a window manager.
		if (((ViewerPane) fEditor.getAdapter(ViewerPane.class)).getActiveViewerPart() == null) // no window manager under Xvfb hands out the focus: as the table gets it
			find(fEditor.findPage("com.ibm.team.workitem.tab.approvals").getManagedForm().getForm(), org.eclipse.swt.widgets.Tree.class, null).notifyListeners(SWT.FocusIn, new Event()); //$NON-NLS-1$
		IAction delete = globalAction(ActionFactory.DELETE);
		((DeleteAction) delete).update();
		assertTrue(delete.isEnabled());
		delete.run();
		// Running Delete removes the selected row's descriptor from the work item's approvals.
		assertFalse(approvals.getDescriptors().contains(review));
	}

	@Test
	public void quickQueryShowsWorkItemsWithTheSelectedText() throws Exception {
		// The text the quick query runs on is the first word of the first visible viewer.
		String word = selectFirstWord().getTextWidget().getSelectionText();
		fEditor.getSite().getService(IHandlerService.class).executeCommand("com.ibm.magnolia.edit.model.query.selection", null); //$NON-NLS-1$
		// The query results view becomes the active part, and its title names the queried text.
		IWorkbenchPart active = fPage.getActivePart();
		assertTrue(String.valueOf(active), active instanceof QueryResultsView);
		assertTrue(active.getTitle(), active.getTitle().contains(word));
		// The view is hidden and the editor activated again so the next test starts on the editor.
		fPage.hideView((IViewPart) active);
		fPage.activate(fEditor);
	}

	@Test
	public void extractMakesANewWorkItemFromTheSelectedText() throws Exception {
		// The extract command must be defined and have an active handler, the contributor's,
		// before it is run.
		org.eclipse.core.commands.Command extract = PlatformUI.getWorkbench().getService(org.eclipse.ui.commands.ICommandService.class).getCommand("com.ibm.team.workitem.ide.ui.edit.extractworkitem"); //$NON-NLS-1$
		assertTrue("the contributor's handler is active under the defined command", extract.isDefined() && extract.isHandled()); //$NON-NLS-1$
		selectFirstWord();
		// Queued before the command runs, because the wizard dialog is modal and blocks
		// executeCommand.
		Object[] wizard = closeWizardWhenShown();
		fEditor.getSite().getService(IHandlerService.class).executeCommand(extract.getId(), null);
		waitFor("the extract wizard", () -> wizard[0] != null); //$NON-NLS-1$
		// The closed wizard must be the extract wizard, set to item 6's project area.
		assertTrue(String.valueOf(wizard[0]), wizard[0] instanceof ExtractWorkItemWizard);
		assertTrue(workItem(6).getProjectArea().sameItemId(((ExtractWorkItemWizard) wizard[0]).getProjectArea()));
	}

	@Test
	public void voteAddsAndRetractsTheUsersVote() throws Exception {
		// The editor is closed and reopened so it sees the voting property, which is set only
		// while it opens.
		close();
		System.setProperty("com.ibm.team.workitem.enableVoting", "true"); // the server setting that offers votes //$NON-NLS-1$ //$NON-NLS-2$
		try {
			open();
		} finally {
			System.clearProperty("com.ibm.team.workitem.enableVoting"); //$NON-NLS-1$
		}
		VotesPart votes = part("com.ibm.team.workitem.tab.overview", VotesPart.class); //$NON-NLS-1$
		// The button and count are private fields of the part, read by reflection.
		ToolItem vote = (ToolItem) field(votes, "fVoteButton"); //$NON-NLS-1$
		Text count = (Text) field(votes, "fVotesCountText"); //$NON-NLS-1$
		assertEquals("0", count.getText()); //$NON-NLS-1$
		IContributorHandle me = repository().loggedInContributor();
		// notifyListeners does not toggle a tool item, so its selection is set first to match a
		// real click.
		vote.setSelection(true);
		vote.notifyListeners(SWT.Selection, new Event()); // as a click
		// One vote raises the count from 0 to 1 and makes the editor dirty.
		assertEquals("1", count.getText()); //$NON-NLS-1$
		assertTrue(fEditor.isDirty());
		// The upvoters attribute is found on the resolved work item and read from the working
		// copy; it must hold just the logged-in user.
		Object voters = workingCopy().getWorkItem().getValue(workingCopy().getAdapter(WorkItemUIWorkingCopy.class)
				.getResolvedWorkItem().findAttribute("com.ibm.team.workitem.attribute.voting.upvoters")); //$NON-NLS-1$
		assertTrue(String.valueOf(voters), ((List<?>) voters).size() == 1 && me.sameItemId((IContributorHandle) ((List<?>) voters).get(0)));
		// the hover lists the voters through the domain adapter registry
		VotersTooltipInfo info = new VotersTooltipInfo((List<IContributorHandle>) voters, (IAuditableClient) repository().getClientLibrary(IAuditableClient.class));
		// The domain adapter registry gives the adapter that renders the voters tooltip as HTML,
		// which must name the user.
		IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(info);
		StringBuffer html = new StringBuffer();
		adapter.generateContentAsHTML(new HashMap<Object, Object>(), html, info, new IDomainAdapter.Info());
		assertTrue(html.toString(), html.toString().contains(repository().loggedInContributor().getName()));
		// Clearing the selection and clicking again takes the vote back, so the count returns to
		// 0.
		vote.setSelection(false);
		vote.notifyListeners(SWT.Selection, new Event());
		assertEquals("0", count.getText()); //$NON-NLS-1$
	}

	@Test
	public void nextAnnotationSelectsTheNextFoundText() throws Exception {
		ISourceViewer viewer = ((SourceViewerPane) fEditor.getAdapter(SourceViewerPane.class)).getFirstVisibleSourceViewer();
		String text = viewer.getDocument().get();
		// The last whitespace-separated word is marked as found text; for "Fix the icon" the next
		// annotation from offset 0 selects (8, 4).
		String[] words = text.trim().split("\\s+"); //$NON-NLS-1$
		String last = words[words.length - 1];
		WorkItemUIWorkingCopy uiCopy = workingCopy().getAdapter(WorkItemUIWorkingCopy.class);
		// Marks every occurrence of the word, as Find All does.
		uiCopy.markOccurrences(last, false, false, true); // Find All
		// the user's choice (Annotations preferences): found text is a target of Next Annotation
		EditorsUI.getPreferenceStore().setValue("isSearchResultGoToNextNavigationTarget", true); //$NON-NLS-1$
		try {
			// The selection starts at the very beginning so the first occurrence is the next
			// target.
			viewer.setSelectedRange(0, 0);
			fEditor.getEditorSite().getActionBars().getGlobalActionHandler(ITextEditorActionDefinitionIds.GOTO_NEXT_ANNOTATION).run();
			assertEquals(new Point(text.indexOf(last), last.length()), viewer.getSelectedRange());
		} finally {
			// The occurrence annotations are removed with the preference so neither is left for
			// other tests.
			EditorsUI.getPreferenceStore().setToDefault("isSearchResultGoToNextNavigationTarget"); //$NON-NLS-1$
			uiCopy.removeOccurrences();
		}
	}

	@Test
	public void findReplaceReplacesTextOfTheDescription() throws Exception {
		// This test works on item 3, whose description holds "icon".
		close();
		open((IWorkItemHandle) workItem(3).getItemHandle()); // "The query results show the task icon for defects."
		IFindReplaceTarget target = (IFindReplaceTarget) fEditor.getAdapter(IFindReplaceTarget.class); // what Edit > Find/Replace uses
		// The Find/Replace target must allow finding and be editable.
		assertTrue(target.canPerformFind() && target.isEditable());
		// Arguments after the text are forward, case-sensitive and whole-word; a result below zero
		// means not found.
		assertTrue(target.findAndSelect(-1, "icon", true, true, true) >= 0); //$NON-NLS-1$
		assertEquals("icon", target.getSelectionText()); //$NON-NLS-1$
		// Replacing the selection edits the description and makes the editor dirty.
		target.replaceSelection("symbol"); //$NON-NLS-1$
		waitFor("the editor to become dirty", () -> fEditor.isDirty()); //$NON-NLS-1$
		// Whole-word search is off here because the text holds a space.
		assertTrue(target.findAndSelect(-1, "task symbol", true, true, false) >= 0); //$NON-NLS-1$
		// No whole-word "icon" is left after the replace.
		assertTrue(target.findAndSelect(-1, "icon", true, true, true) < 0); //$NON-NLS-1$
	}

	@Test
	public void commentContentAssistProposesPeopleAndWorkItems() throws Exception {
		DiscussionPart discussion = part("com.ibm.team.workitem.tab.overview", DiscussionPart.class); //$NON-NLS-1$
		// The new-comment viewer support is a private field of the discussion part, read by
		// reflection.
		StyledTextViewerSupport support = (StyledTextViewerSupport) field(discussion, "fNewCommentSupport"); //$NON-NLS-1$
		IContentAssistProcessor assist = null;
		// The content assist processor is one of the viewer's decorators; if there are several,
		// the last wins.
		for (Object decorator : support.getTextViewerDecorators())
			if (decorator instanceof IContentAssistProcessor)
				assist = (IContentAssistProcessor) decorator;
		ISourceViewer viewer = support.getSourceViewer();
		IDocument document = viewer.getDocument();
		String name = repository().loggedInContributor().getName();
		// "@" and the first two letters of the user's name, so the name must have at least two
		// letters.
		document.set("Ask @" + name.substring(0, 2)); //$NON-NLS-1$
		ICompletionProposal person = proposal(assist, viewer, name);
		((ICompletionProposalExtension) person).apply(document, (char) 0, document.getLength());
		assertEquals("Ask " + name, document.get()); //$NON-NLS-1$
		String summary = workingCopy().getWorkItem().getHTMLSummary().getPlainText();
		// The first four letters of item 6's summary, so the summary must have at least four
		// letters.
		document.set("See " + summary.substring(0, 4)); // work item 6 was opened last //$NON-NLS-1$
		ICompletionProposal workItem = proposal(assist, viewer, summary);
		((ICompletionProposalExtension) workItem).apply(document, (char) 0, document.getLength());
		assertTrue(document.get(), document.get().startsWith("See ") && document.get().contains(summary)); //$NON-NLS-1$
		// The inserted work item must be underlined at once, as a link.
		org.eclipse.swt.custom.StyleRange style = viewer.getTextWidget().getStyleRangeAtOffset(document.get().indexOf(summary));
		assertTrue("the work item shows as a link at once", style != null && style.underline); //$NON-NLS-1$
	}

	/** The proposal whose label holds the text, asking again (the next category) until one comes. */
	private static ICompletionProposal proposal(IContentAssistProcessor assist, ISourceViewer viewer, String text) {
		// Every label seen, for the failure message.
		List<String> seen = new java.util.ArrayList<String>();
		// Up to five requests at the document's end, each of which may bring the next category;
		// the first proposal whose label contains the text is returned.
		for (int i = 0; i < 5; i++)
			for (ICompletionProposal proposal : assist.computeCompletionProposals(viewer, viewer.getDocument().getLength()))
				if (seen.add(proposal.getDisplayString()) && proposal.getDisplayString().contains(text))
					return proposal;
		throw new AssertionError("no proposal of " + text + " in " + seen); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void saveElsewhereShowsTheUpdateAndRefreshTakesItIn() throws Exception {
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		// A second working copy manager stands for another client saving the same item.
		IWorkItemWorkingCopyManager elsewhere = client.createWorkingCopyManager("editor test", false); //$NON-NLS-1$
		IWorkItemHandle handle = (IWorkItemHandle) workingCopy().getWorkItem().getItemHandle();
		elsewhere.connect(handle, IWorkItem.FULL_PROFILE, null);
		WorkItemWorkingCopy remote = elsewhere.getWorkingCopy(handle);
		// The stored summary and description are kept so finally can store them again.
		XMLString original = remote.getWorkItem().getHTMLSummary();
		XMLString originalDescription = remote.getWorkItem().getHTMLDescription();
		com.ibm.team.links.common.registry.IEndPointDescriptor related = com.ibm.team.links.common.registry.ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.relatedworkitem").getTargetEndPointDescriptor(); //$NON-NLS-1$
		com.ibm.team.links.common.ILink made = null;
		try {
			remote.getWorkItem().setHTMLSummary(XMLString.createFromPlainText("Changed by someone else")); //$NON-NLS-1$
			remote.getReferences().add(related, com.ibm.team.workitem.rcp.ui.internal.util.Utils.createReference((IWorkItemHandle) workItem(4).getItemHandle()));
			assertTrue(remote.save(null).isOK());
			// After the other save, the editor's working copy turns stale and the header warns to
			// refresh.
			waitFor("the editor to see the change", () -> workingCopy().isStale()); //$NON-NLS-1$
			org.eclipse.ui.forms.widgets.Form form = fEditor.getHeaderForm().getForm().getForm();
			assertEquals(org.eclipse.jface.dialogs.IMessageProvider.WARNING, form.getMessageType());
			assertEquals(com.ibm.team.workitem.ide.ui.internal.editor.part.Messages.TitlePart_REFRESH_TO_GET, form.getMessage());
			// Refresh takes in the stored summary and the link to item 4 and leaves the editor
			// clean; the tab title becomes "id: summary".
			globalAction(ActionFactory.REFRESH).run(); // Refresh
			waitFor("the refresh", () -> !workingCopy().isStale()); //$NON-NLS-1$
			assertEquals("Changed by someone else", workingCopy().getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
			assertEquals("Changed by someone else", workingCopy().getAdapter(WorkItemUIWorkingCopy.class).getSummary().get()); //$NON-NLS-1$
			waitFor("the stored summary in the tab", () -> fEditor.getPartName().equals(workingCopy().getWorkItem().getId() + ": Changed by someone else")); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(fEditor.isDirty());
			assertEquals("the link made elsewhere", 1, workingCopy().getReferences().getReferences(related).size()); //$NON-NLS-1$
			// The link is removed elsewhere, and Revert must take the removal in.
			remote.getReferences().remove(remote.getReferences().getReferences(related).get(0));
			assertTrue(remote.save(null).isOK());
			waitFor("the editor to see the change", () -> workingCopy().isStale()); //$NON-NLS-1$
			fEditor.getEditorSite().getActionBars().getGlobalActionHandler(org.eclipse.ui.texteditor.ITextEditorActionConstants.REVERT).run(); // Revert
			waitFor("the revert", () -> !workingCopy().isStale()); //$NON-NLS-1$
			assertTrue("the link deleted elsewhere", workingCopy().getReferences().getReferences(related).isEmpty()); //$NON-NLS-1$
			// Saving over a change stored elsewhere asks Merge / Discard / Cancel for the item
			remote.getWorkItem().setHTMLDescription(XMLString.createFromPlainText("Described elsewhere")); //$NON-NLS-1$
			assertTrue(remote.save(null).isOK());
			waitFor("the editor to see the change", () -> workingCopy().isStale()); //$NON-NLS-1$
			workingCopy().getWorkItem().setHTMLSummary(XMLString.createFromPlainText("Changed here")); //$NON-NLS-1$
			// Discard: the dialog's first listed item is "id: Changed here", and afterwards the
			// editor holds the stored summary and description.
			String[] named = pressInConflictDialog(Messages.WorkItemEditor_DISCARD);
			fEditor.doSave(new NullProgressMonitor());
			assertEquals(workingCopy().getWorkItem().getId() + ": Changed here", named[0]); //$NON-NLS-1$
			assertFalse("discarded", fEditor.isDirty()); //$NON-NLS-1$
			assertEquals("Changed by someone else", workingCopy().getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
			assertEquals("Described elsewhere", workingCopy().getWorkItem().getHTMLDescription().getPlainText()); //$NON-NLS-1$
			remote.getWorkItem().setHTMLSummary(original);
			assertTrue(remote.save(null).isOK());
			waitFor("the editor to see the change", () -> workingCopy().isStale()); //$NON-NLS-1$
			workingCopy().getWorkItem().setHTMLDescription(XMLString.createFromPlainText("Described here")); //$NON-NLS-1$
			// Cancel leaves the editor dirty and stale; Merge takes the stored state in and keeps
			// the local change unsaved.
			pressInConflictDialog(Messages.WorkItemEditor_CANCEL);
			fEditor.doSave(new NullProgressMonitor());
			assertTrue("cancelled", fEditor.isDirty() && workingCopy().isStale()); //$NON-NLS-1$
			pressInConflictDialog(Messages.WorkItemEditor_MERGE);
			fEditor.doSave(new NullProgressMonitor());
			assertTrue("merged", fEditor.isDirty() && !workingCopy().isStale()); //$NON-NLS-1$
			// A link to this item stored meanwhile from another item's editor is listed in the Links tab once this item is saved
			fEditor.setActivePage("com.ibm.team.workitem.tab.links"); //$NON-NLS-1$
			IWorkItemHandle four = (IWorkItemHandle) workItem(4).getItemHandle();
			// A link from item 4 is stored straight into the repository, as another item's editor
			// would; after this save the Links tab lists it.
			made = team.platform.stubs.internal.Links.add((com.ibm.team.repository.client.internal.TeamRepository) repository(), related.getLinkType().getLinkTypeId(), four, handle, null);
			fEditor.doSave(new NullProgressMonitor());
			assertFalse(fEditor.isDirty());
			waitFor("the link stored elsewhere in the Links tab", () -> LinksTabUITest.row(fEditor.findPage("com.ibm.team.workitem.tab.links").getPartControl(), four) != null); //$NON-NLS-1$
			// The save wrote both the remotely restored summary and the local description.
			assertEquals("both stored", original.getPlainText() + "|Described here", workItem(6).getHTMLSummary().getPlainText() + "|" + workItem(6).getHTMLDescription().getPlainText()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The link removed here, and deleted elsewhere before this save, stays deleted and the save succeeds
			workingCopy().getReferences().remove(workingCopy().getReferences().getReferences(related).get(0));
			((com.ibm.team.repository.client.internal.TeamRepository) repository()).store().delete((team.platform.stubs.internal.Link) made);
			made = null;
			// Automated mode keeps a failed save's error dialog from blocking; the loop below runs
			// the events that save posts.
			org.eclipse.jface.dialogs.ErrorDialog.AUTOMATED_MODE = true; // a failed save fails the test, not waits on its error dialog
			fEditor.doSave(new NullProgressMonitor());
			while (Display.getCurrent().readAndDispatch()) {
				// run the error dialog a failed save posts
			}
			org.eclipse.jface.dialogs.ErrorDialog.AUTOMATED_MODE = false;
			assertFalse("saved", fEditor.isDirty()); //$NON-NLS-1$
			assertTrue("stays deleted", workingCopy().getReferences().getReferences(related).isEmpty()); //$NON-NLS-1$
		} finally {
			// The link is deleted here only if the test failed before deleting it.
			if (made != null)
				((com.ibm.team.repository.client.internal.TeamRepository) repository()).store().delete((team.platform.stubs.internal.Link) made);
			// The remote copy takes in the current state before the original summary and
			// description are stored again.
			elsewhere.refreshWithCurrent(handle, null);
			remote.getWorkItem().setHTMLSummary(original);
			remote.getWorkItem().setHTMLDescription(originalDescription);
			remote.save(null);
			elsewhere.disconnect(remote.getWorkItem());
		}
	}

	/** Presses the button of the next dialog (an other dialog is closed); hands back the first item it lists, once shown. */
	private static String[] pressInConflictDialog(final String label) {
		// Same timer polling as for the wizard, but for any JFace dialog shell.
		final Display display = Display.getCurrent();
		final String[] named = new String[1];
		final long end = System.currentTimeMillis() + 20000;
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof org.eclipse.jface.dialogs.Dialog && !shell.isDisposed()) {
						Table items = find(shell, Table.class, null);
						// The first row of the dialog's table, or the shell's title if it has
						// none.
						named[0] = items == null ? shell.getText() : items.getItem(0).getText();
						// The button with the label is pressed; without one the dialog is closed
						// instead.
						org.eclipse.swt.widgets.Button button = find(shell, org.eclipse.swt.widgets.Button.class, label);
						if (button != null)
							button.notifyListeners(SWT.Selection, new Event());
						else
							shell.close();
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(200, this);
			}
		});
		// Returned at once and filled later from inside the dialog's event loop.
		return named;
	}

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass is not found.
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void contributedEditorPageIsAdded() throws Exception {
		// The page the test fragment adds through the editorPages extension point.
		IFormPage page = fEditor.findPage("com.ibm.team.workitem.ide.ui.tests.contributedPage"); //$NON-NLS-1$
		assertNotNull("the test fragment's editorPages contribution is a page of the editor", page); //$NON-NLS-1$
		assertEquals("Contributed Page", page.getTitle()); //$NON-NLS-1$
		fEditor.setActivePage(page.getId());
		// Once shown, the contributed page's form body holds a single control.
		assertEquals(1, page.getManagedForm().getForm().getBody().getChildren().length);
		// The overview page is shown again.
		fEditor.setActivePage("com.ibm.team.workitem.tab.overview"); //$NON-NLS-1$
	}
}
