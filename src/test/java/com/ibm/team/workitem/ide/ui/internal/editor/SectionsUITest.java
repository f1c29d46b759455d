/*
 * Checks, in the running workbench against the first repository of the sample data, that the
 * registries of item pickers, line scanners and hyperlink handlers return this part's
 * contributions, and that following links shows the right editors and pages. Work items are loaded
 * by id through URIService; open follows a link with the active workbench page as context and
 * returns the page of the editor that became active. Pages fill their trees and tables in
 * background jobs, so waitForItems pumps the display until enough texts appear. follow presses
 * Enter on a link of the work item editor's overview and waits for the open-link job to end before
 * it reads the active editor.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.category.CategoryPageFactory;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.DefaultHyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.LineBasedSubstitutionScannerRegistry;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.WorkItemHyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.deliverable.DeliverablePageFactory;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ContributorItemPicker;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerManager;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerRegistry;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ProjectAreaItemPicker;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.TeamAreaItemPicker;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.WorkItemItemPicker;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Runs in the IDE on the sample data: this part's contributions are found,
 * and category and release links open the categories and releases pages of the project area
 * editor, which show the project area's categories and releases; the editor's
 * Found In and Owned By links open the release and the owner.
 */
public class SectionsUITest {

	/**
	 * Every test uses the first repository of the stub data.
	 */
	private static ITeamRepository repository() {
		return TeamRepositoryData.getRepositories().get(0);
	}

	private static IWorkItem workItem(int id) throws Exception {
		// Resolves the work item with that numeric id, without a progress monitor.
		return (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository(), id), null);
	}

	@Test
	public void itemPickersAreFoundByItemTypeAndId() {
		assertTrue(ItemPickerManager.getItemPicker(IContributor.ITEM_TYPE) instanceof ContributorItemPicker);
		assertTrue(ItemPickerManager.getItemPicker(IWorkItem.ITEM_TYPE) instanceof WorkItemItemPicker);
		// A picker id maps to its item type and its display name; an id that is not registered
		// yields no picker.
		assertSame(ICategory.ITEM_TYPE, ItemPickerManager.getItemType("com.ibm.team.workitem.ide.ui.itemPicker.category")); //$NON-NLS-1$
		assertEquals("Team Area", ItemPickerManager.getDisplayName("com.ibm.team.workitem.ide.ui.itemPicker.teamArea")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(ItemPickerManager.getItemPicker("no.such.picker")); //$NON-NLS-1$
		// the registry's pickers of project and team areas show only areas of that kind
		assertTrue(ItemPickerRegistry.getItemPicker(IProjectArea.ITEM_TYPE) instanceof ProjectAreaItemPicker);
		assertTrue(ItemPickerRegistry.getItemPicker(ITeamArea.ITEM_TYPE) instanceof TeamAreaItemPicker);
	}

	@Test
	public void stackTraceLinesAreFoundByTheContributedScanners() {
		LineBasedSubstitutionScannerRegistry registry = LineBasedSubstitutionScannerRegistry.getDefault();
		// Four scanners are registered; a stack frame line and an exception line each yield one
		// match, plain text none.
		assertEquals(4, registry.getScanners().size());
		assertEquals(1, registry.scan("\tat a.B.c(B.java:1)").length); //$NON-NLS-1$
		assertEquals(1, registry.scan("java.lang.IllegalStateException: x").length); //$NON-NLS-1$
		assertEquals(0, registry.scan("plain text").length); //$NON-NLS-1$
	}

	@Test
	public void linksGoToTheirHandlers() throws Exception {
		URI workItem = URIService.createAuditableURI(repository(), workItem(1).getItemHandle());
		// A work item link goes to its own handler, while a web link and a file link fall to the
		// default handler.
		assertTrue(Hyperlinks.findHandler(workItem) instanceof WorkItemHyperlinkHandler);
		assertTrue(Hyperlinks.findHandler(URI.create("https://example.org/")) instanceof DefaultHyperlinkHandler); //$NON-NLS-1$
		assertTrue(Hyperlinks.findHandler(new File("notes.txt").toURI()) instanceof DefaultHyperlinkHandler); //$NON-NLS-1$
		assertTrue(HyperlinkHandlerRegistry.getDefault().getDefaultHandler() instanceof DefaultHyperlinkHandler);
		assertEquals("defect 1", Hyperlinks.createHyperlink(workItem(1).getItemHandle()).getName()); //$NON-NLS-1$
		assertEquals("notes.txt", Hyperlinks.create(new File("notes.txt"), null).getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Opens the link in the workbench and returns the project area editor page it shows. */
	private static IFormPage open(URI link) {
		// Uses the active page of the first workbench window, which the link's context carries as
		// its UI context.
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		StandardContextProvider context = new StandardContextProvider(null);
		context.setUIContext(page);
		// The open must report an OK status, and the editor it opens must be the active one.
		assertTrue(Hyperlinks.open(link, context).isOK());
		IEditorPart editor = page.getActiveEditor();
		assertTrue(editor instanceof FormEditor);
		return ((FormEditor) editor).getActivePageInstance();
	}

	/** Lets the page's background jobs finish, until the control holds the texts (or 20 s passed). */
	private static List<String> waitForItems(Composite body, Class<? extends Control> type, int count) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		List<String> texts = new ArrayList<String>();
		// texts is emptied on each pass so that counts do not add up; after 20 s whatever was
		// found is returned, and the caller's asserts judge it.
		while (System.currentTimeMillis() < end) {
			texts.clear();
			collect(body, type, texts);
			if (texts.size() >= count)
				break;
			if (!display.readAndDispatch())
				display.sleep();
		}
		return texts;
	}

	private static void collect(Control control, Class<? extends Control> type, List<String> texts) {
		// A tree gives the texts of its roots and of their direct children only, two levels; a
		// table gives the first column of each item.
		if (control instanceof Tree && type == Tree.class)
			for (TreeItem root : ((Tree) control).getItems()) {
				texts.add(root.getText());
				for (TreeItem child : root.getItems())
					texts.add(child.getText());
			}
		if (control instanceof Table && type == Table.class)
			for (TableItem item : ((Table) control).getItems())
				texts.add(item.getText());
		// Descends into every composite, so controls at any depth are collected.
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, texts);
	}

	@Test
	public void categoryLinkOpensTheCategoriesPage() throws Exception {
		// The category is the one that work item 1 is filed under.
		ICategory core = (ICategory) URIService.resolveObject(URIService.createAuditableURI(repository(), workItem(1).getCategory()), null);
		IFormPage page = open(URIService.createAuditableURI(repository(), core.getItemHandle()));
		try {
			assertEquals(CategoryPageFactory.PAGE_ID, page.getId());
			// Waits for three texts: Unassigned comes first, and Core and Documentation are among
			// them.
			List<String> categories = waitForItems(page.getManagedForm().getForm().getBody(), Tree.class, 3);
			assertEquals("Unassigned", categories.get(0)); //$NON-NLS-1$
			assertTrue(categories.toString(), categories.contains("Core") && categories.contains("Documentation")); //$NON-NLS-1$ //$NON-NLS-2$
			// Opening the page through the link must leave the editor clean.
			assertFalse(page.isDirty());
		} finally {
			// The editor is closed without saving, whether or not the asserts passed.
			page.getEditor().getSite().getPage().closeEditor(page.getEditor(), false);
		}
	}

	@Test
	public void releaseLinkOpensTheReleasesPage() throws Exception {
		// The release link is work item 1's Found In value.
		IFormPage page = open(URIService.createAuditableURI(repository(), workItem(1).getFoundIn()));
		try {
			assertEquals(DeliverablePageFactory.PAGE_ID, page.getId());
			// Two releases are waited for, then checked in the order the table shows them.
			List<String> releases = waitForItems(page.getManagedForm().getForm().getBody(), Table.class, 2);
			// the latest release first
			assertEquals("1.0", releases.get(0)); //$NON-NLS-1$
			assertEquals("0.9 Beta", releases.get(1)); //$NON-NLS-1$
			assertNotNull(page.getManagedForm());
		} finally {
			page.getEditor().getSite().getPage().closeEditor(page.getEditor(), false);
		}
		// the value links of the work item editor: Found In opens this page, Owned By the owner's user
		// editor, and the link of an unassigned value opens nothing and logs nothing
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		// The work item editor is opened on the same work item, to follow its value links.
		WorkItemEditor editor = (WorkItemEditor) com.ibm.team.workitem.rcp.ui.WorkItemUI.openEditor(workbenchPage, (com.ibm.team.workitem.common.model.IWorkItemHandle) workItem(1).getItemHandle());
		List<org.eclipse.core.runtime.IStatus> logged = new ArrayList<org.eclipse.core.runtime.IStatus>();
		// Statuses are collected only once the listener is added, after both values were cleared,
		// so only the links of the unassigned values count.
		org.eclipse.core.runtime.ILogListener log = (status, plugin) -> logged.add(status);
		try {
			// Waits until the editor's input is resolved and the overview page has created its
			// control.
			WorkItemEditorUITest.waitFor("the work item to load", () -> editor.getEditorInput() instanceof WorkItemEditorInput && ((WorkItemEditorInput) editor.getEditorInput()).isResolved() //$NON-NLS-1$
					&& editor.findPage("com.ibm.team.workitem.tab.overview") != null && editor.findPage("com.ibm.team.workitem.tab.overview").getPartControl() != null); //$NON-NLS-1$ //$NON-NLS-2$
			Control overview = editor.findPage("com.ibm.team.workitem.tab.overview").getPartControl(); //$NON-NLS-1$
			// The links are followed only once the combos show the resolved values.
			WorkItemEditorUITest.waitFor("the values", () -> showing(overview, "0.9 Beta") && showing(overview, "Bob Brown")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("Sample Project " + DeliverablePageFactory.PAGE_ID, follow(overview, "Found In")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("Bob Brown overview", follow(overview, "Owned By")); //$NON-NLS-1$ //$NON-NLS-2$
			com.ibm.team.workitem.common.model.IWorkItem copy = ((WorkItemEditorInput) editor.getEditorInput()).getWorkingCopy().getWorkItem();
			com.ibm.team.workitem.client.IWorkItemClient client = (com.ibm.team.workitem.client.IWorkItemClient) repository().getClientLibrary(com.ibm.team.workitem.client.IWorkItemClient.class);
			// Found In and Owned By are cleared in the editor's working copy only; the editor is
			// closed without saving.
			copy.setValue(client.findAttribute(copy.getProjectArea(), IWorkItem.FOUND_IN_PROPERTY, null), null);
			copy.setValue(client.findAttribute(copy.getProjectArea(), IWorkItem.OWNER_PROPERTY, null), null);
			org.eclipse.core.runtime.Platform.addLogListener(log);
			assertNull(follow(overview, "Found In")); //$NON-NLS-1$
			assertNull(follow(overview, "Owned By")); //$NON-NLS-1$
			// No status may have been logged while the two empty links were followed.
			assertEquals(new ArrayList<org.eclipse.core.runtime.IStatus>(), logged);
		} finally {
			org.eclipse.core.runtime.Platform.removeLogListener(log);
			workbenchPage.closeEditor(editor, false);
		}
	}

	private static boolean showing(Control control, String value) {
		// True when some combo under the control shows exactly the value.
		return WorkItemEditorUITest.find(control, c -> c instanceof org.eclipse.swt.widgets.Combo && value.equals(((org.eclipse.swt.widgets.Combo) c).getText())) != null;
	}

	/** Clicks the label link; the title and page of the editor it opens (then closed), or null when it opens none. */
	private static String follow(Control overview, String label) {
		org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
		// A KeyDown with a carriage return opens a form hyperlink as a click would.
		enter.character = '\r';
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		IEditorPart before = page.getActiveEditor();
		WorkItemEditorUITest.find(overview, c -> c instanceof org.eclipse.ui.forms.widgets.Hyperlink && label.equals(((org.eclipse.ui.forms.widgets.Hyperlink) c).getText()))
				.notifyListeners(org.eclipse.swt.SWT.KeyDown, enter);
		// Waits until no job with the open-link name is left, so a link opened in the background
		// has shown its editor.
		WorkItemEditorUITest.waitFor("the link to be opened", () -> java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null)) //$NON-NLS-1$
				.noneMatch(job -> job.getName().equals(Messages.WorkItemEditorToolkit_OPEN_LINK)));
		IEditorPart opened = page.getActiveEditor();
		// The same active editor as before means that the link opened nothing.
		if (opened == before)
			return null;
		IFormPage shown = ((FormEditor) opened).getActivePageInstance();
		page.closeEditor(opened, false);
		// The title, then a space and the page id when the editor shows a page; the editor is
		// already closed, unsaved.
		return opened.getTitle() + (shown != null ? " " + shown.getId() : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
