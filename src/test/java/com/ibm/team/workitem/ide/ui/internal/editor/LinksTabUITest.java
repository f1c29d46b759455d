/*
 * Exercises the Links tab of the work item editor on work item 3 of the sample data. Before each
 * test, the editor is opened and the test waits until its input has resolved and the links page
 * exists; that page is then activated and a listener is registered that collects logged error
 * statuses. After each test the listener is removed and every open editor is closed without
 * saving. The first test changes the working copy's references directly and then checks the table
 * rows, hover, context menu and Remove button, asserting that no error was logged. The second runs
 * the duplicate action with Finish pressed by a helper and checks the copy's copied-from link.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.find;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.pressWhenShown;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.repository;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.waitFor;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.workItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs in the IDE on the sample data: the Links tab of work item 3 lists a link added
 * to the working copy with its icon, its work item's hover and its summary as stored, and drops a removed one, its buttons read "Add...", a
 * row's context menu offers Open, Add... and Remove and opens the linked item; a
 * duplicate made with the preselected end point links the copy back to its source.
 */
public class LinksTabUITest {

	private IWorkbenchPage fPage;
	private WorkItemEditor fEditor;
	/**
	 * Only statuses of ERROR severity are kept, added by fLogListener while it is registered.
	 */
	private final List<IStatus> fErrors = new ArrayList<IStatus>();
	private final ILogListener fLogListener = (status, plugin) -> {
		if (status.getSeverity() == IStatus.ERROR)
			fErrors.add(status);
	};

	@Before
	public void open() throws Exception {
		fPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		fEditor = (WorkItemEditor) WorkItemUI.openEditor(fPage, (IWorkItemHandle) workItem(3).getItemHandle());
		// setActivePage needs the links page to exist, so the wait covers the page as well as the
		// resolved input.
		waitFor("the work item to load", () -> fEditor.getEditorInput() instanceof WorkItemEditorInput //$NON-NLS-1$
				&& ((WorkItemEditorInput) fEditor.getEditorInput()).isResolved() && fEditor.findPage("com.ibm.team.workitem.tab.links") != null); //$NON-NLS-1$
		fEditor.setActivePage("com.ibm.team.workitem.tab.links"); //$NON-NLS-1$
		// The listener is registered after loading, so errors logged while opening are not
		// counted.
		Platform.addLogListener(fLogListener);
	}

	@After
	public void close() {
		Platform.removeLogListener(fLogListener);
		// Closes every editor, including those opened by Open or by the duplicate action; false
		// discards the link added to the working copy.
		for (IEditorReference reference : fPage.getEditorReferences())
			fPage.closeEditor(reference.getEditor(false), false);
	}

	/**
	 * The working copy held by the editor's input; the Links tab lists its references.
	 */
	private WorkItemWorkingCopy workingCopy() {
		return ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy();
	}

	private Control links() {
		return fEditor.findPage("com.ibm.team.workitem.tab.links").getPartControl(); //$NON-NLS-1$
	}

	/** The row of the links table that shows a link to the work item, or null. */
	static TableItem row(Control control, IWorkItemHandle workItem) {
		// Depth-first over the control tree. A row matches only when its data is an item reference
		// to the same item id, so rows holding other reference kinds are skipped.
		if (control instanceof Table)
			for (TableItem item : ((Table) control).getItems())
				if (item.getData() instanceof IItemReference && ((IItemReference) item.getData()).getReferencedItem().sameItemId(workItem))
					return item;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				TableItem found = row(child, workItem);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void addedLinkShowsWithItsIconAndRemovedLinkGoes() throws Exception {
		IEndPointDescriptor related = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.relatedworkitem").getTargetEndPointDescriptor(); //$NON-NLS-1$
		IWorkItemHandle four = (IWorkItemHandle) workItem(4).getItemHandle();
		// The link is added to the working copy, not through the UI, and the row is looked up
		// right after without pumping events.
		workingCopy().getReferences().add(related, Utils.createReference(four));
		TableItem added = row(links(), four);
		assertNotNull("the added link is listed", added); //$NON-NLS-1$
		assertNotNull("with the icon of its end point", added.getImage()); //$NON-NLS-1$
		String summary = workItem(4).getHTMLSummary().getPlainText();
		Table rows = added.getParent();
		// The hover is re-sent one pixel inside the row on every poll, so it only has to succeed
		// once the row has its bounds. The tooltip must contain work item 4's plain-text summary.
		waitFor("the row's hover, the work item's preview", () -> { // once the row is laid out //$NON-NLS-1$
			Event hover = new Event();
			hover.x = added.getBounds().x + 1;
			hover.y = added.getBounds().y + 1;
			rows.notifyListeners(SWT.MouseHover, hover);
			return rows.getToolTipText() != null && rows.getToolTipText().contains(summary);
		});
		// A separate working copy manager, not the editor's, so the save happens as it would from
		// another client.
		IWorkItemWorkingCopyManager elsewhere = ((IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class)).createWorkingCopyManager("links test", false); //$NON-NLS-1$
		elsewhere.connect(four, IWorkItem.FULL_PROFILE, null);
		WorkItemWorkingCopy other = elsewhere.getWorkingCopy(four);
		try { // the linked item renamed and saved elsewhere: the row shows the stored summary
			other.getWorkItem().setHTMLSummary(XMLString.createFromPlainText(summary + " renamed")); //$NON-NLS-1$
			assertTrue(other.save(null).isOK());
			// The row's text must end with the renamed summary just saved.
			waitFor("the row's stored summary", () -> added.getText().endsWith(summary + " renamed")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Restores the summary even when the save or the wait failed, so later tests see the
			// sample data unchanged; this save's result is not checked.
			other.getWorkItem().setHTMLSummary(XMLString.createFromPlainText(summary));
			other.save(null);
			elsewhere.disconnect(four);
		}
		assertTrue(String.valueOf(fErrors), fErrors.isEmpty());
		assertNotNull(find(links(), Button.class, "Add...")); //$NON-NLS-1$

		IWorkItemHandle one = (IWorkItemHandle) workItem(1).getItemHandle(); // related the other way: 1 made the link
		TableItem stored = row(links(), one);
		Table table = stored.getParent();
		// Selecting the row and sending Selection lets the menu actions see the row as their
		// target.
		table.setSelection(stored);
		table.notifyListeners(SWT.Selection, new Event());
		// The menu's Show listeners are notified as opening the menu would, before its item texts
		// are read.
		table.getMenu().notifyListeners(SWT.Show, new Event()); // the row's context menu opens
		List<String> entries = new ArrayList<String>();
		for (MenuItem entry : table.getMenu().getItems())
			entries.add(entry.getText());
		assertTrue(String.valueOf(entries), entries.containsAll(Arrays.asList("Open", "Add...", "Remove"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// entries was built in item order, so its index is also the index of the menu item.
		table.getMenu().getItem(entries.indexOf("Open")).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
		table.getMenu().notifyListeners(SWT.Hide, new Event());
		// Passes only when a different WorkItemEditor, whose input is work item 1, has become
		// active.
		waitFor("the linked item's editor", () -> fPage.getActiveEditor() != fEditor && fPage.getActiveEditor() instanceof WorkItemEditor //$NON-NLS-1$
				&& ((WorkItemEditorInput) fPage.getActiveEditor().getEditorInput()).getWorkItemHandle().sameItemId(one));
		fPage.closeEditor(fPage.getActiveEditor(), false);
		assertTrue(String.valueOf(fErrors), fErrors.isEmpty());
		// The Remove button is searched two levels above the table; the link to work item 1 is
		// still the selected row.
		Button remove = find(table.getParent().getParent(), Button.class, "Remove"); //$NON-NLS-1$
		remove.notifyListeners(SWT.Selection, new Event());
		// The removal shows in the table without waiting for events.
		assertNull("the removed link is no longer listed", row(links(), one)); //$NON-NLS-1$
	}

	@Test
	public void duplicateLinksTheCopyBackToItsSource() throws Exception {
		// The helper is set up before run, so it can press Finish on the dialog that run opens.
		pressWhenShown(IDialogConstants.FINISH_LABEL);
		new DuplicateWorkItemAction(fEditor).run();
		waitFor("the copy's editor", () -> fPage.getActiveEditor() != fEditor && fPage.getActiveEditor() instanceof WorkItemEditor //$NON-NLS-1$
				&& ((WorkItemEditorInput) fPage.getActiveEditor().getEditorInput()).isResolved());
		IEditorPart copy = fPage.getActiveEditor();
		// Target end point of the copied-work-item link type; the copy's source is expected at
		// this end point.
		IEndPointDescriptor copiedFrom = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.copiedworkitem").getTargetEndPointDescriptor(); //$NON-NLS-1$
		List<IReference> sources = ((WorkItemEditorInput) copy.getEditorInput()).getWorkingCopy().getReferences().getReferences(copiedFrom);
		// The copy has exactly one copied-from reference, and it points to work item 3.
		assertEquals(1, sources.size());
		assertTrue(((IItemReference) sources.get(0)).getReferencedItem().sameItemId(workItem(3)));
	}
}
