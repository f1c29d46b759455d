package com.ibm.team.workitem.ide.ui.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.ide.ui.WorkItemIDEUI;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Iterator;
import java.util.function.BooleanSupplier;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Runs in the IDE on the sample data: a work item opens in the work item editor through the
 * plug-in's IEditorInput adapter and its editor id; typing in the summary makes the
 * editor dirty, saving (the command of Ctrl+S, the combo in focus) writes the summary, a new comment and a release picked in Found In (of the
 * releases the combo offers) to the repository, revert drops unsaved changes; an unset
 * Planned For shows Unassigned, Owned By offers Unassigned and the project area's users, and
 * Unassigned chosen in Owned By and Filed Against (listed once) is saved; Find All and Remove Occurrences of the Edit menu mark the occurrences
 * and take the marks away.
 */
public class WorkItemEditorUITest {

	private IWorkbenchPage fPage;
	private WorkItemEditor fEditor;

	static ITeamRepository repository() {
		return TeamRepositoryData.getRepositories().get(0);
	}

	static IWorkItem workItem(int id) throws Exception {
		return (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository(), id), null);
	}

	/** The work item as the repository has it now (not a working copy). */
	private static IWorkItem saved(IWorkItemHandle handle) throws Exception {
		IAuditableClient client = (IAuditableClient) repository().getClientLibrary(IAuditableClient.class);
		// Fetches the repository's current state, so edits still held in the editor's working copy
		// are not seen here.
		return client.fetchCurrentAuditable(handle, IWorkItem.FULL_PROFILE, null);
	}

	private static String savedSummary(IWorkItemHandle handle) {
		// Wraps the checked exception so this can be called from a BooleanSupplier lambda.
		try {
			return saved(handle).getHTMLSummary().getPlainText();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Spins the SWT event loop of the calling thread until the condition holds, so it must run on
	 * the UI thread (Display.getCurrent() is null elsewhere). The condition is tested before the
	 * 20-second deadline, so one already true returns without dispatching. When no event is
	 * pending, sleep() waits for the next one instead of busy-looping.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end); //$NON-NLS-1$
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/** Presses the button of the next dialog that shows within 20 seconds. */
	static void pressWhenShown(final String label) {
		// This must be armed before the call that opens the dialog, because that call blocks in
		// the dialog's own event loop and only timer runnables get to run there. It polls every
		// 200 ms and stops quietly after 20 seconds without failing the test.
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 20000;
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof Dialog && !shell.isDisposed()) {
						Button button = find(shell, Button.class, label);
						if (button != null) {
							button.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(200, this);
			}
		});
	}

	/** The first control of the type under the control (with the text, when one is given). */
	public static <T extends Control> T find(Control control, Class<T> type, String text) {
		// The text is compared only with a Button's label. For any other type, a non-null text
		// never matches, and a null text accepts the first control of the type.
		return type.cast(find(control, c -> type.isInstance(c) && (text == null || text.equals(c instanceof Button ? ((Button) c).getText() : null))));
	}

	/** The first control under the control (itself first, then depth first) that passes the test. */
	public static Control find(Control control, java.util.function.Predicate<Control> test) {
		// The search is pre-order: the control itself first, then each child subtree in order. It
		// gives null when nothing passes.
		if (test.test(control))
			return control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, test);
				if (found != null)
					return found;
			}
		return null;
	}

	@Before
	public void open() throws Exception {
		fPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		IWorkItemHandle handle = (IWorkItemHandle) workItem(6).getItemHandle();
		// loadAdapter may activate the plug-in that contributes the adapter, unlike getAdapter.
		// This checks the registration alone, before the editor is opened.
		IEditorInput input = (IEditorInput) Platform.getAdapterManager().loadAdapter(handle, IEditorInput.class.getName());
		assertTrue("the plug-in adapts a work item handle to its editor input", input instanceof WorkItemEditorInput); //$NON-NLS-1$
		IEditorPart editor = WorkItemUI.openEditor(fPage, handle);
		assertTrue(String.valueOf(editor), editor instanceof WorkItemEditor);
		fEditor = (WorkItemEditor) editor;
		// The editor resolves its input and builds its pages asynchronously. Tests rely on both
		// having happened before they start.
		waitFor("the work item to load", () -> fEditor.getEditorInput() instanceof WorkItemEditorInput //$NON-NLS-1$
				&& ((WorkItemEditorInput) fEditor.getEditorInput()).isResolved() && fEditor.findPage("com.ibm.team.workitem.tab.overview") != null); //$NON-NLS-1$
	}

	@After
	public void close() {
		// Unsaved changes are discarded without a prompt. The null check covers an open() that
		// failed before the editor was assigned.
		if (fEditor != null)
			fPage.closeEditor(fEditor, false);
	}

	private WorkItemWorkingCopy workingCopy() {
		return ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy();
	}

	private WorkItemUIWorkingCopy uiCopy() {
		return (WorkItemUIWorkingCopy) workingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
	}

	@Test
	public void workItemOpensWithItsTabs() throws Exception {
		IWorkItem workItem = workItem(6);
		assertEquals(workItem.getHTMLSummary().getPlainText(), uiCopy().getSummary().get());
		IFormPage overview = fEditor.findPage("com.ibm.team.workitem.tab.overview"); //$NON-NLS-1$
		assertEquals("Overview", overview.getTitle()); //$NON-NLS-1$
		assertNotNull(fEditor.findPage("com.ibm.team.workitem.tab.links")); //$NON-NLS-1$
		assertTrue(fEditor.getPartName(), fEditor.getPartName().contains(String.valueOf(workItem.getId())));
		assertFalse(dirtyDiff(), fEditor.isDirty());
	}

	/**
	 * Builds a failure message listing each property that differs between the base state and the
	 * working copy, sorted by key, e.g. "summary: Old -> New". It also lists keys that were
	 * removed and shows the summary document's own dirty flag.
	 */
	private String dirtyDiff() {
		com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl wc = (com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl) workingCopy();
		java.util.Map<String, Object> base = ((com.ibm.team.repository.common.model.Auditable) wc.getBaseState()).getProperties();
		java.util.Map<String, Object> now = ((com.ibm.team.repository.common.model.Auditable) wc.getWorkItem()).getProperties();
		StringBuilder b = new StringBuilder();
		for (String k : new java.util.TreeSet<String>(now.keySet()))
			if (!java.util.Objects.equals(base.get(k), now.get(k))) b.append(k).append(": ").append(base.get(k)).append(" -> ").append(now.get(k)).append('\n');
		for (String k : base.keySet()) if (!now.containsKey(k)) b.append(k).append(" removed\n");
		return "dirty: summary doc " + uiCopy().getSummarySupport().isDirty() + ", props: " + b;
	}

	@Test
	public void saveWritesSummaryAndNewComment() throws Exception {
		IWorkItemHandle handle = (IWorkItemHandle) workItem(6).getItemHandle();
		// The stored state is captured before any edit so the finally block can write it back.
		// Note that tags are reset to empty, not to a captured value.
		String original = saved(handle).getHTMLSummary().getPlainText();
		int comments = saved(handle).getComments().getContents().length;
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		com.ibm.team.workitem.common.model.IAttribute tags = client.findAttribute(workItem(6).getProjectArea(), IWorkItem.TAGS_PROPERTY, null);
		com.ibm.team.workitem.common.model.IAttribute foundIn = client.findAttribute(workItem(6).getProjectArea(), IWorkItem.FOUND_IN_PROPERTY, null);
		Object release = saved(handle).getFoundIn();
		try {
			// Found In offers the releases of the project area: one is picked as the user picks it
			Control overview = fEditor.findPage("com.ibm.team.workitem.tab.overview").getPartControl(); //$NON-NLS-1$
			waitFor("the releases", () -> combo(overview, "0.9 Beta") != null); //$NON-NLS-1$ //$NON-NLS-2$
			org.eclipse.swt.widgets.Combo releases = combo(overview, "0.9 Beta"); //$NON-NLS-1$
			// setFocus does not take effect while the shell is inactive, and the save below
			// depends on the combo holding the keyboard focus.
			releases.getShell().forceActive();
			releases.setFocus();
			waitFor("the combo to have the focus", () -> releases.isFocusControl()); //$NON-NLS-1$
			releases.select(java.util.Arrays.asList(releases.getItems()).indexOf("0.9 Beta")); //$NON-NLS-1$
			// select() alone fires no listener. The Selection event is what the editor reacts to,
			// as it would to a user's pick.
			releases.notifyListeners(SWT.Selection, new Event());
			assertTrue("the combo keeps the keyboard focus, for Ctrl+S", releases.isFocusControl()); //$NON-NLS-1$
			releases.notifyListeners(SWT.MouseHover, new Event());
			assertNull("no hover for a release (no domain adapter serves it), not its internal id", releases.getToolTipText()); //$NON-NLS-1$
			workingCopy().getWorkItem().setValue(tags, java.util.Arrays.asList("docs", "save")); //$NON-NLS-1$ //$NON-NLS-2$
			uiCopy().getSummary().set("Edited in the editor test"); //$NON-NLS-1$
			uiCopy().getNewComment().set("A comment from the editor test"); //$NON-NLS-1$
			waitFor("the editor to become dirty", () -> fEditor.isDirty()); //$NON-NLS-1$
			// saved by the command of Ctrl+S, the combo still in focus
			fEditor.getSite().getService(org.eclipse.ui.handlers.IHandlerService.class).executeCommand(org.eclipse.ui.IWorkbenchCommandConstants.FILE_SAVE, null);
			// Not dirty alone is not enough: the wait also requires the repository to already hold
			// the new summary before it is read back.
			waitFor("the save", () -> !fEditor.isDirty() && "Edited in the editor test".equals(savedSummary(handle))); //$NON-NLS-1$ //$NON-NLS-2$
			IWorkItem after = saved(handle);
			assertEquals("Edited in the editor test", after.getHTMLSummary().getPlainText()); //$NON-NLS-1$
			// The new comment is appended after the existing ones. For example, with 3 comments
			// before the save there are 4 after it, and the new one is at index 3.
			assertEquals(comments + 1, after.getComments().getContents().length);
			assertEquals("A comment from the editor test", after.getComments().getContents()[comments].getHTMLContent().getPlainText()); //$NON-NLS-1$
			assertEquals("the new comment is cleared once saved", 0, uiCopy().getNewComment().getLength()); //$NON-NLS-1$
			assertEquals("saving keeps the tags", java.util.Arrays.asList("docs", "save"), after.getTags2()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue("the release picked (that of work item 1)", workItem(1).getFoundIn().sameItemId(after.getFoundIn())); //$NON-NLS-1$
		} finally {
			workingCopy().getWorkItem().setValue(tags, java.util.Collections.emptyList());
			workingCopy().getWorkItem().setValue(foundIn, release);
			uiCopy().getSummary().set(original);
			// Saves directly rather than through the command, because the focus may have moved by
			// now.
			fEditor.doSave(new NullProgressMonitor());
			waitFor("the restoring save", () -> !fEditor.isDirty() && original.equals(savedSummary(handle))); //$NON-NLS-1$
		}
	}

	@Test
	public void unassignedIsShownOfferedOnceAndSaved() throws Exception {
		IWorkItemHandle handle = (IWorkItemHandle) workItem(6).getItemHandle();
		IWorkItem before = saved(handle);
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		Control overview = fEditor.findPage("com.ibm.team.workitem.tab.overview").getPartControl(); //$NON-NLS-1$
		// Planned For is not set: the closed combo shows its Unassigned row
		waitFor("the iterations", () -> combo(overview, "Backlog") != null); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Unassigned", combo(overview, "Backlog").getText()); //$NON-NLS-1$ //$NON-NLS-2$
		// Owned By offers Unassigned and the users of the project area
		waitFor("the users", () -> combo(overview, "Carol Clark") != null); //$NON-NLS-1$ //$NON-NLS-2$
		org.eclipse.swt.widgets.Combo owner = combo(overview, "Carol Clark"); //$NON-NLS-1$
		assertEquals(java.util.Arrays.asList("Unassigned", "Alice Adams", "Bob Brown", "Carol Clark", DecoratedCombo.MORE_ENTRY), java.util.Arrays.asList(owner.getItems())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The category combo is filled in steps, so the wait continues until it holds more than
		// two items, not merely until it appears.
		waitFor("the categories", () -> combo(overview, "Core/UI") != null && combo(overview, "Core/UI").getItemCount() > 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		org.eclipse.swt.widgets.Combo category = combo(overview, "Core/UI"); //$NON-NLS-1$
		try {
			// Owner and category are both set to Unassigned before a single save. The finally
			// block restores both from the state captured in 'before'.
			for (org.eclipse.swt.widgets.Combo combo : new org.eclipse.swt.widgets.Combo[] { owner, category }) { // chosen as the user chooses
				combo.select(java.util.Arrays.asList(combo.getItems()).indexOf("Unassigned")); //$NON-NLS-1$
				combo.notifyListeners(SWT.Selection, new Event());
			}
			assertEquals("Unassigned is listed once", 1, java.util.Collections.frequency(java.util.Arrays.asList(category.getItems()), "Unassigned")); //$NON-NLS-1$ //$NON-NLS-2$
			waitFor("the editor to become dirty", () -> fEditor.isDirty()); //$NON-NLS-1$
			fEditor.doSave(new NullProgressMonitor());
			waitFor("the save", () -> !fEditor.isDirty()); //$NON-NLS-1$
			IWorkItem after = saved(handle);
			// An unassigned owner is stored as the null contributor's item id, not as a missing
			// value.
			assertEquals(com.ibm.team.workitem.common.internal.model.DefaultModel.NULL_CONTRIBUTOR_ITEM_ID, after.getOwner().getItemId());
			assertTrue("the root category is stored", ((IAuditableClient) repository().getClientLibrary(IAuditableClient.class)) //$NON-NLS-1$
					.resolveAuditable(after.getCategory(), com.ibm.team.workitem.common.model.ICategory.FULL_PROFILE, null).isUnassigned());
			assertEquals("Unassigned", owner.getText()); //$NON-NLS-1$
			assertEquals("Unassigned", category.getText()); //$NON-NLS-1$
		} finally {
			workingCopy().getWorkItem().setValue(client.findAttribute(before.getProjectArea(), IWorkItem.OWNER_PROPERTY, null), before.getOwner());
			workingCopy().getWorkItem().setValue(client.findAttribute(before.getProjectArea(), IWorkItem.CATEGORY_PROPERTY, null), before.getCategory());
			fEditor.doSave(new NullProgressMonitor());
			waitFor("the restoring save", () -> !fEditor.isDirty()); //$NON-NLS-1$
		}
	}

	@Test
	public void revertDropsUnsavedChanges() throws Exception {
		String original = uiCopy().getSummary().get();
		Control overview = fEditor.findPage("com.ibm.team.workitem.tab.overview").getPartControl(); //$NON-NLS-1$
		waitFor("the priorities", () -> combo(overview, "High") != null); //$NON-NLS-1$ //$NON-NLS-2$
		org.eclipse.swt.widgets.Combo priority = combo(overview, "High"); //$NON-NLS-1$
		// Read before the change, so after the revert the combo must show this value again.
		String storedPriority = priority.getText();
		priority.select(java.util.Arrays.asList(priority.getItems()).indexOf("High")); //$NON-NLS-1$
		priority.notifyListeners(SWT.Selection, new Event()); // as the user picks it
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		// Tags are changed on the model, not in the widget. The Text field has to follow the model
		// both here and on revert.
		workingCopy().getWorkItem().setValue(client.findAttribute(workItem(6).getProjectArea(), IWorkItem.TAGS_PROPERTY, null), java.util.Arrays.asList("discarded")); //$NON-NLS-1$
		Control tags = showing(overview, "discarded"); //$NON-NLS-1$
		assertNotNull("the Tags field shows the changed tags", tags); //$NON-NLS-1$
		uiCopy().getSummary().set("Not to be kept"); //$NON-NLS-1$
		// the summary keeps the focus: its pending edit is written on focus loss, which may come while the revert runs
		showing(fEditor.getHeaderForm().getForm(), "Not to be kept").setFocus(); //$NON-NLS-1$
		waitFor("the editor to become dirty", () -> fEditor.isDirty()); //$NON-NLS-1$
		// Armed before doRevert, because doRevert opens the confirmation dialog and blocks until
		// it closes.
		pressWhenShown(IDialogConstants.OK_LABEL); // "Discard all local changes?"
		fEditor.doRevert(new NullProgressMonitor());
		waitFor("the revert", () -> !fEditor.isDirty()); //$NON-NLS-1$
		assertEquals(original, uiCopy().getSummary().get());
		assertEquals(original, workingCopy().getWorkItem().getHTMLSummary().getPlainText());
		assertEquals("the Priority combo shows the stored priority", storedPriority, priority.getText()); //$NON-NLS-1$
		// The stored tags of this work item are expected to be empty, which is why the field ends
		// blank.
		assertEquals("the Tags field shows the stored tags", "", ((org.eclipse.swt.widgets.Text) tags).getText()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The combo under the control that offers the item. */
	private static org.eclipse.swt.widgets.Combo combo(Control control, String item) {
		// A combo is recognised by an item it offers, not by its label, e.g. "Backlog" finds
		// Planned For and "Carol Clark" finds Owned By. Those items must occur in only one combo
		// of the page.
		return (org.eclipse.swt.widgets.Combo) find(control, c -> c instanceof org.eclipse.swt.widgets.Combo && java.util.Arrays.asList(((org.eclipse.swt.widgets.Combo) c).getItems()).contains(item));
	}

	/** The text field or styled text under the control that shows the text. */
	private static Control showing(Control control, String text) {
		return find(control, c -> c instanceof org.eclipse.swt.widgets.Text && text.equals(((org.eclipse.swt.widgets.Text) c).getText())
				|| c instanceof org.eclipse.swt.custom.StyledText && text.equals(((org.eclipse.swt.custom.StyledText) c).getText()));
	}

	@Test
	public void findAllFromTheEditMenuMarksOccurrences() throws Exception {
		// Uses the first whitespace-separated word of the summary, so at least one occurrence is
		// sure to be found.
		String word = uiCopy().getSummary().get().split("\\s+")[0]; //$NON-NLS-1$
		// Armed first, because running Find All opens a modal input dialog.
		answerInputWhenShown(word); // "Text to mark in the work item:"
		editMenuAction("com.ibm.magnolia.edit.model.find.all").run(); //$NON-NLS-1$
		assertTrue(countMarks() >= 1);
		editMenuAction("com.ibm.magnolia.edit.model.remove.occurrences").run(); //$NON-NLS-1$
		assertEquals(0, countMarks());
	}

	/** The action of the Edit menu's entry for the command (the editor's contributor's). */
	private IAction editMenuAction(String commandId) {
		for (IContributionItem item : fEditor.getEditorSite().getActionBars().getMenuManager().findMenuUsingPath(org.eclipse.ui.IWorkbenchActionConstants.M_EDIT).getItems()) {
			// Contributions from the editor's action bars are wrapped in SubContributionItem, so
			// the wrapper is unwrapped before its action is matched.
			if (item instanceof org.eclipse.jface.action.SubContributionItem)
				item = ((org.eclipse.jface.action.SubContributionItem) item).getInnerItem();
			// Entries are matched by command id, because labels may change with translation.
			if (item instanceof ActionContributionItem && commandId.equals(((ActionContributionItem) item).getAction().getActionDefinitionId()))
				return ((ActionContributionItem) item).getAction();
		}
		throw new AssertionError("no Edit menu entry for " + commandId); //$NON-NLS-1$
	}

	/** Enters the text into the next input dialog that shows and presses its OK. */
	private static void answerInputWhenShown(final String text) {
		final Display display = Display.getCurrent();
		// Unlike pressWhenShown, this has no deadline: it re-arms every 200 ms for as long as no
		// InputDialog is open.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof org.eclipse.jface.dialogs.InputDialog && !shell.isDisposed()) {
						find(shell, org.eclipse.swt.widgets.Text.class, null).setText(text);
						find(shell, Button.class, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
						return;
					}
				display.timerExec(200, this);
			}
		});
	}

	@Test
	public void titleSubscribesAndUnsubscribesTheUser() throws Exception {
		IContributorHandle me = repository().loggedInContributor();
		ISubscriptions subscriptions = workingCopy().getWorkItem().getSubscriptions();
		boolean before = subscriptions.contains(me);
		// The same tool item toggles, so the label to look for depends on whether the user is
		// already subscribed.
		IAction subscribe = headerAction(before ? com.ibm.team.workitem.ide.ui.internal.editor.part.Messages.TitlePart_UNSUBSCRIBE_ME
				: com.ibm.team.workitem.ide.ui.internal.editor.part.Messages.TitlePart_SUBSCRIBE_ME);
		assertTrue(subscribe.isEnabled());
		subscribe.runWithEvent(new Event()); // as a click on the tool item
		assertEquals(!before, workingCopy().getWorkItem().getSubscriptions().contains(me));
		assertTrue(fEditor.isDirty());
		// A second run restores the original subscription. The editor is still left dirty, and
		// close() discards that.
		subscribe.runWithEvent(new Event()); // as a click on the tool item
		assertEquals(before, workingCopy().getWorkItem().getSubscriptions().contains(me));
	}

	/** The action of the editor's header tool bar (the title part's) with the text. */
	private IAction headerAction(String text) {
		for (IContributionItem item : fEditor.getHeaderForm().getForm().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				return ((ActionContributionItem) item).getAction();
		throw new AssertionError("no header action " + text); //$NON-NLS-1$
	}

	@Test
	public void editDeliverableDialogChangesOnlyOnOk() throws Exception {
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		List<IDeliverable> deliverables = client.findDeliverablesByProjectArea(workItem(6).getProjectArea(), true, IDeliverable.DEFAULT_PROFILE, null);
		// A working copy of the release, so nothing the dialog does is written to the repository.
		IDeliverable deliverable = (IDeliverable) deliverables.get(0).getWorkingCopy();
		String name = deliverable.getName();
		Shell shell = fPage.getWorkbenchWindow().getShell();
		pressWhenShown(IDialogConstants.CANCEL_LABEL);
		assertFalse(WorkItemIDEUI.openEditDeliverableDialog(shell, "Edit Release", deliverable, deliverables)); //$NON-NLS-1$
		pressWhenShown(IDialogConstants.OK_LABEL);
		assertTrue(WorkItemIDEUI.openEditDeliverableDialog(shell, "Edit Release", deliverable, deliverables)); //$NON-NLS-1$
		// OK was pressed without any edit, so the name must be unchanged.
		assertEquals(name, deliverable.getName());
	}

	@Test
	public void historyTabShowsTheHistorySection() throws Exception {
		IFormPage history = fEditor.findPage("com.ibm.team.workitem.tab.history"); //$NON-NLS-1$
		assertTrue(String.valueOf(history), history instanceof HistoryTab);
		fEditor.setActivePage(history.getId());
		assertTrue("the history section is built into the tab", history.getManagedForm().getParts().length > 0); //$NON-NLS-1$
		// its jobs end before the editor closes (the auto archiving check updates a label of the tab)
		waitFor("the history part's jobs", () -> java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null)).noneMatch(job -> //$NON-NLS-1$
				job.getName().equals(com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.HistoryPart_CHECK_AUTO_ARCHIVING_ENABLED)
						|| job.getName().equals(com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.HistoryPart_UPDATE_AUTO_ARCHIVING_STATUS)));
		fEditor.setActivePage("com.ibm.team.workitem.tab.overview"); //$NON-NLS-1$
	}

	@Test
	public void findDuplicatesShowsRelatedWorkItems() throws Exception {
		IAction find = headerAction(com.ibm.team.workitem.ide.ui.internal.editor.part.Messages.FindDuplicatesAction_FIND_DUPLICATES);
		assertTrue(find.isEnabled());
		find.runWithEvent(new Event()); // as a click on the tool item
		org.eclipse.ui.IWorkbenchPart active = fPage.getActivePart();
		assertTrue(String.valueOf(active), active instanceof org.eclipse.ui.IViewPart
				&& team.platform.stubs.internal.ui.QueryResultsView.ID.equals(((org.eclipse.ui.IViewPart) active).getViewSite().getId()));
		assertTrue(active.getTitle(), active.getTitle().contains(uiCopy().getSummary().get()));
		// Hides the results view and activates the editor again, so that close() and later steps
		// act on the editor.
		fPage.hideView((org.eclipse.ui.IViewPart) active);
		fPage.activate(fEditor);
	}

	@Test
	public void duplicateOpensTheWizardOnTheWorkItem() throws Exception {
		DuplicateWorkItemAction duplicate = new DuplicateWorkItemAction(fEditor);
		assertTrue(duplicate.isEnabled());
		// A one-slot array lets the timer runnable hand back the wizard. It is armed before run()
		// because run() blocks while the wizard dialog is open.
		Object[] wizard = closeWizardWhenShown();
		duplicate.run();
		waitFor("the duplicate wizard", () -> wizard[0] != null); //$NON-NLS-1$
		assertTrue(String.valueOf(wizard[0]), wizard[0] instanceof com.ibm.team.workitem.ide.ui.internal.wizards.ExtractWorkItemWizard);
		assertEquals(Messages.DuplicateWorkItemAction_DUPLICATING_WORKITEM, ((org.eclipse.jface.wizard.IWizard) wizard[0]).getWindowTitle());
	}

	/** Closes the next wizard dialog that shows and hands back its wizard. */
	private static Object[] closeWizardWhenShown() {
		final Display display = Display.getCurrent();
		final Object[] wizard = new Object[1];
		final long end = System.currentTimeMillis() + 20000;
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof org.eclipse.jface.wizard.WizardDialog && !shell.isDisposed()) {
						org.eclipse.jface.wizard.WizardDialog dialog = (org.eclipse.jface.wizard.WizardDialog) shell.getData();
						wizard[0] = dialog.getCurrentPage().getWizard();
						dialog.close();
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(200, this);
			}
		});
		return wizard;
	}

	private int countMarks() {
		int count = 0;
		// Only occurrence marks are counted. Other annotations in the summary model are ignored.
		for (Iterator<Annotation> it = uiCopy().getSummaryAnnotationModel().getAnnotationIterator(); it.hasNext();)
			if (WorkItemUIWorkingCopy.OCCURRENCE_ANNOTATION_TYPE.equals(it.next().getType()))
				count++;
		return count;
	}
}
