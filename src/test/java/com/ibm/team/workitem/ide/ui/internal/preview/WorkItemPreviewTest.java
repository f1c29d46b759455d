/*
 * Loads the sample repository once, resolves work item 1 and sends it through
 * WorkItemDomainAdapter as HTML, both as a hover and as a pane. A comment of that work item and a
 * handle to a work item that does not exist go through the same preview helper. The helper leaves
 * the head entries in the shared static fHead, so each test reads them right after the call it
 * checks. Every test depends on loadRepository having set fRepository and fWorkItem first.
 */
package com.ibm.team.workitem.ide.ui.internal.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * A work item or a comment of the sample repository (stubs/data/sample.xml) previewed as
 * HTML, in a hover and in a preview pane (the server's rendering).
 */
public class WorkItemPreviewTest {

	private static TeamRepository fRepository;
	private static IWorkItem fWorkItem;

	@BeforeClass
	public static void loadRepository() throws Exception {
		// The sample file is set only when no data file was already given with -D, so a run can
		// point the tests at other data.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
		// Work item number 1 of the first repository, resolved through its URI with a null
		// progress monitor.
		fWorkItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(fRepository, 1), null);
		Display.getDefault(); // the style sheets use the dialog font
	}

	/**
	 * Shared by all renderings: preview clears it before each call, so it only ever holds the head
	 * entries of the most recent preview.
	 */
	private static final HashMap<String, String> fHead = new HashMap<String, String>();

	/**
	 * The hover flag picks the hover layout or the pane layout; only the body is returned, and the
	 * head entries go to fHead.
	 */
	private static String preview(Object input, boolean hover) {
		IDomainAdapter.Info info = new IDomainAdapter.Info();
		info.isHoverTooltip = hover;
		StringBuffer body = new StringBuffer();
		fHead.clear();
		new WorkItemDomainAdapter().generateContentAsHTML(fHead, body, input, info);
		return body.toString();
	}

	@Test
	public void workItemIsPreviewedInAHoverAndInAPane() {
		// the handle is resolved before it is shown
		Object handle = IWorkItem.ITEM_TYPE.createItemHandle(fWorkItem.getItemId(), null);
		((com.ibm.team.repository.common.model.ItemHandle) handle).setOrigin(fRepository);

		String hover = preview(handle, true);
		assertTrue(hover, hover.contains("Crash when saving an empty summary")); //$NON-NLS-1$
		assertTrue(fHead.size() > 0); // the style sheet
		assertTrue(hover, hover.contains("Bob Brown")); //$NON-NLS-1$

		String pane = preview(handle, false);
		assertTrue(pane, pane.contains("Crash when saving an empty summary")); //$NON-NLS-1$
		// The pane puts the owner in a table row with a header cell, so the exact markup is
		// compared here and not just the name.
		assertTrue(pane, pane.contains("<th>Owned By:</th><td>Bob Brown</td>")); //$NON-NLS-1$

		// The title joins the work item number and the summary with ": ".
		assertEquals("1: Crash when saving an empty summary", new WorkItemDomainAdapter().generateTitle(handle)); //$NON-NLS-1$
	}

	@Test
	public void commentIsPreviewedWithItsAuthor() {
		// The first comment of work item 1, previewed as a hover.
		String html = preview(fWorkItem.getComments().getContents()[0], true);
		assertTrue(html, html.contains("I can reproduce this with any defect.")); //$NON-NLS-1$
		assertTrue(html, html.contains("Bob Brown")); //$NON-NLS-1$
	}

	@Test
	public void aWorkItemThatIsGoneSaysSo() {
		// A fresh random UUID matches no stored item, but the handle still names the repository as
		// its origin so the adapter tries to resolve it there.
		Object gone = IWorkItem.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		((com.ibm.team.repository.common.model.ItemHandle) gone).setOrigin(fRepository);
		// The text path and the HTML path both come back with only the could-not-resolve message.
		assertEquals(Messages.WorkItemDomainAdapter_COULD_NOT_RESOLVE, new WorkItemDomainAdapter().generateContentAsText(gone));
		assertEquals(Messages.WorkItemDomainAdapter_COULD_NOT_RESOLVE, preview(gone, true));
	}
}
