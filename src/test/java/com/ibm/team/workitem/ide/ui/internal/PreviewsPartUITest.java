/*
 * Exercises the preview and integration contributions of the plug-in in a running workbench on the
 * sample data of the first repository. It covers the domain adapters and markup parts the preview
 * hosts look up, the contributed hyperlink detector, setting up a new work item from selected
 * editor text, the participant that opens a query view after a team area is saved, content assist
 * in the process source and copying attachment links to the clipboard. Expected values are mostly
 * taken from the repository's store and compared with what the UI code produced.
 */
package com.ibm.team.workitem.ide.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.ide.ui.internal.integration.CreateWorkItemFromEditor;
import com.ibm.team.workitem.ide.ui.internal.preview.AttachmentDomainAdapter;
import com.ibm.team.workitem.ide.ui.internal.preview.WorkItemDomainAdapter;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.MarkupPresentationsManager;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.StateAttributeMarkupPart;
import com.ibm.team.workitem.ide.ui.internal.preview.presentations.StringAttributeMarkupPart;
import com.ibm.team.workitem.ide.ui.internal.processparticipants.QueryWorkItemsParticipant;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.HyperlinkDetectorDescriptor;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * The jobs of the previews part as the started IDE reaches them through the plug-in's extensions,
 * on the sample data.
 */
public class PreviewsPartUITest {

	private static TeamRepository repository() {
		// Every test works on the first repository of the sample data.
		return TeamRepositoryData.getRepositories().get(0);
	}

	private static IWorkItem workItem(int id) throws Exception {
		// Builds the work item URI for the numeric id and resolves it to the work item object.
		return (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository(), id), null);
	}

	@Test
	public void previewsAreFoundForWorkItemsAndAttachments() throws Exception {
		// The domain adapters the hosts look up
		IWorkItem workItem = workItem(1);
		assertTrue(DomainAdapterUtils.getDomainAdapter(workItem) instanceof WorkItemDomainAdapter);
		// Takes the first stored attachment; the sample data must hold at least one.
		Object attachment = repository().store().all(com.ibm.team.workitem.common.model.IAttachment.ITEM_TYPE).get(0);
		assertTrue(DomainAdapterUtils.getDomainAdapter(attachment) instanceof AttachmentDomainAdapter);
		com.ibm.team.jface.preview.IDomainAdapter.Info info = new com.ibm.team.jface.preview.IDomainAdapter.Info();
		StringBuffer body = new StringBuffer();
		// The adapter writes its HTML into the buffer, here with an empty parameter map and a
		// fresh Info.
		DomainAdapterUtils.getDomainAdapter(attachment).generateContentAsHTML(new java.util.HashMap<String, String>(), body, attachment, info);
		// The generated body is the assertion message, so a failure shows the HTML; it must name
		// the attachment file and its creator.
		assertTrue(body.toString(), body.toString().contains("error.log")); //$NON-NLS-1$
		assertTrue(body.toString(), body.toString().contains("Alice Adams")); //$NON-NLS-1$
		// The kinds of the preview are contributed
		assertTrue(MarkupPresentationsManager.getInstance().getPart("com.ibm.team.workitem.kind.string") instanceof StringAttributeMarkupPart); //$NON-NLS-1$
		assertTrue(MarkupPresentationsManager.getInstance().getPart(MarkupPresentationsManager.STATE_PRESENTATION_KIND) instanceof StateAttributeMarkupPart);
	}

	/** The preview of the work item as the Preview view shows it (not a hover). */
	private static String preview(int id) throws Exception {
		StringBuffer body = new StringBuffer();
		// Calls the work item adapter directly instead of looking it up, with empty parameters and
		// a fresh Info.
		new WorkItemDomainAdapter().generateContentAsHTML(new java.util.HashMap<String, String>(), body, workItem(id), new com.ibm.team.jface.preview.IDomainAdapter.Info());
		return body.toString();
	}

	@Test
	public void previewShowsEachWorkItemsPresentationsThroughTheMarkupParts() throws Exception {
		// The server lays the item out by its editor presentation; state and resolution come
		// back as placeholders that the plug-in's markup parts fill from the item
		String defect = preview(1), resolved = preview(3);
		// The placeholders for state and resolution must have been replaced by the markup parts,
		// so their presentation ids no longer appear in the HTML.
		assertTrue(defect, !defect.contains("fixed.presentations.State") && !resolved.contains("fixed.presentations.Resolution")); //$NON-NLS-1$ //$NON-NLS-2$
		// The angle brackets in ">New<" make the state match element text rather than the word
		// anywhere in the page.
		assertTrue(defect, defect.contains(">New<") && defect.contains("High") && defect.contains("Blocker") && defect.contains("save, crash") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				&& defect.contains("ACME Corp.") && defect.contains("I can reproduce this with any defect.") && defect.contains("error.log")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Work item 3 is resolved and fixed, and must not show the customer value that item 1
		// shows.
		assertTrue(resolved, resolved.contains(">Resolved<") && resolved.contains(">Fixed<") && resolved.contains("Low") && !resolved.contains("ACME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void hyperlinkDetectorIsContributed() {
		// (the screen capture command is tested in capture/ScreenCaptureUITest)
		boolean found = false;
		// The flag is OR-ed across all descriptors, so found is true if any descriptor has the id.
		for (HyperlinkDetectorDescriptor d : org.eclipse.ui.editors.text.EditorsUI.getHyperlinkDetectorRegistry().getHyperlinkDetectorDescriptors())
			found |= "com.ibm.team.workitem.ide.ui.workItemHyperlinkDetector".equals(d.getId()); //$NON-NLS-1$
		assertTrue(found);
	}

	@Test
	public void workItemFromEditorTextTakesSummaryDescriptionAndComment() throws Exception {
		// A new work item set up from six selected lines
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		// The defect type of the project area work item 1 belongs to.
		IWorkItemType type = client.findWorkItemType(workItem(1).getProjectArea(), "defect", null); //$NON-NLS-1$
		// connectNew gives a handle for a new, unsaved work item; the manager then hands out its
		// working copy.
		WorkItemWorkingCopy copy = client.getWorkItemWorkingCopyManager().getWorkingCopy(client.getWorkItemWorkingCopyManager().connectNew(type, null));
		// Six lines whose first has surrounding blanks, enough to show both the trimming of the
		// summary and the cut of the description.
		String text = "  NullPointerException in save  \n2\n3\n4\n5\n6"; //$NON-NLS-1$
		// An anonymous subclass lets the test call initializeWorkItem with a selection covering
		// the whole text.
		new CreateWorkItemFromEditor() {
			void init(WorkItemWorkingCopy workingCopy) throws Exception {
				initializeWorkItem(workingCopy, new TextSelection(new Document(text), 0, text.length()), new NullProgressMonitor());
			}
		}.init(copy);

		// The summary is the first line, trimmed.
		assertEquals("NullPointerException in save", copy.getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
		// The description keeps the first five lines as they are and replaces the rest with "...":
		// lines one to five stay, the sixth line "6" becomes "...".
		assertEquals("  NullPointerException in save  \n2\n3\n4\n5\n...", copy.getWorkItem().getHTMLDescription().getPlainText()); //$NON-NLS-1$
		// The new comment holds the whole selected text unchanged.
		assertEquals(text, copy.getAdapter(IWorkItemUIWorkingCopy.class).getNewComment().get());
		// Releases the working copy of the unsaved work item.
		client.getWorkItemWorkingCopyManager().disconnect(copy.getWorkItem());
	}

	@Test
	public void savingATeamAreaShowsTheUsersWorkItems() throws Exception {
		// The work items the logged-in user owns in the team area's project
		ITeamArea team = null;
		// The loop leaves the last team area of the store in team.
		for (Object o : repository().store().all(ITeamArea.ITEM_TYPE))
			team = (ITeamArea) o;
		// Runs the participant as if a team area save had happened; it posts the opening of a view
		// to the UI thread.
		new QueryWorkItemsParticipant().run(new AdvisableOperation("team.platform.stubs.saveTeamArea", team), null, null, new NullProgressMonitor()); //$NON-NLS-1$
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		String title = null;
		org.eclipse.ui.IViewPart shown = null;
		// Up to 200 rounds of draining the event queue, looking for a view whose name starts with
		// the assigned-items message, and sleeping 10 ms: about two seconds of waiting plus event
		// processing.
		for (int i = 0; i < 200 && title == null; i++) {
			// readAndDispatch returns false once the queue is empty.
			while (Display.getCurrent().readAndDispatch()) {
				// run the posted view opening
			}
			for (IViewReference view : page.getViewReferences())
				if (view.getPart(false) instanceof org.eclipse.ui.IWorkbenchPart2
						&& ((org.eclipse.ui.IWorkbenchPart2) view.getPart(false)).getPartName().startsWith(com.ibm.team.workitem.ide.ui.internal.processparticipants.Messages.QueryWorkItemsParticipant_ASSIGNED))
					shown = (org.eclipse.ui.IViewPart) view.getPart(false);
			title = shown == null ? null : ((org.eclipse.ui.IWorkbenchPart2) shown).getPartName();
			if (title == null)
				Thread.sleep(10);
		}
		// Hides the opened view so it does not stay in the workbench page for later tests.
		if (shown != null)
			page.hideView(shown);
		int owned = 0;
		// Counts the work items of the team area's project whose owner is the logged-in
		// contributor.
		for (Object o : repository().store().all(IWorkItem.ITEM_TYPE))
			if (((IWorkItem) o).getProjectArea().sameItemId(team.getProjectArea()) && ((IWorkItem) o).getOwner() != null && repository().loggedInContributor().sameItemId(((IWorkItem) o).getOwner()))
				owned++;
		assertTrue(owned > 0);
		// The view title is the message followed by the count in brackets, e.g. "... (3)" for
		// three owned items; a view that never appeared leaves the title null and fails here.
		assertEquals(com.ibm.team.workitem.ide.ui.internal.processparticipants.Messages.QueryWorkItemsParticipant_ASSIGNED + " (" + owned + ")", title); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void processSourceProposesWorkItemTypes() {
		// Content assist in the process configuration source, caret in the required properties' workItemType value
		team.platform.stubs.internal.ProjectArea area = (team.platform.stubs.internal.ProjectArea) repository().store().all(com.ibm.team.process.common.IProjectArea.ITEM_TYPE).get(0);
		// The process configuration source of the first project area.
		String source = area.getProcessSpecification();
		// The caret goes just after the opening quote of the first workItemType attribute value.
		int offset = source.indexOf("workItemType=\"") + "workItemType=\"".length(); //$NON-NLS-1$ //$NON-NLS-2$
		java.util.List<String> values = new java.util.ArrayList<String>();
		for (com.ibm.team.process.ide.ui.IProcessCompletionProposal p : team.platform.stubs.internal.ui.ProcessSourceAssist.computeProposals(area,
				team.platform.stubs.internal.ui.ProcessSourceAssist.createContext(new Document(source), offset)))
			values.add(p.getValue());
		// The proposal values are the message, so a failure lists what was offered.
		assertTrue(values.toString(), values.contains("defect") && values.contains("task")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void attachmentLinksAreCopiedAsTextAndHtml() throws Exception {
		// From the context menu of the navigator
		Object attachment = repository().store().all(com.ibm.team.workitem.common.model.IAttachment.ITEM_TYPE).get(0);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		com.ibm.team.workitem.ide.ui.internal.actions.CopyAttachmentToClipboardAction action = new com.ibm.team.workitem.ide.ui.internal.actions.CopyAttachmentToClipboardAction();
		// The action needs an active part; showView opens the team artifacts navigator and returns
		// it.
		action.setActivePart(null, page.showView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator")); //$NON-NLS-1$
		// The action acts on the selection it was last told about, here just the attachment.
		action.selectionChanged(null, new org.eclipse.jface.viewers.StructuredSelection(attachment));
		action.run(null);

		// The clipboard is an operating system resource, disposed in the finally block even when
		// an assertion fails.
		org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(Display.getCurrent());
		try {
			String text = (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
			String html = (String) clipboard.getContents(org.eclipse.swt.dnd.HTMLTransfer.getInstance());
			assertTrue(text, text.contains("error.log")); //$NON-NLS-1$
			// The HTML form holds a link built from the repository URI, the item name path and the
			// attachment's type and id, 1 for the first sample attachment.
			assertTrue(html, html.contains("href=\"" + repository().getRepositoryURI() + "resource/itemName/com.ibm.team.workitem.Attachment/1")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			clipboard.dispose();
		}
	}
}
