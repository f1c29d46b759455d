/*
 * Drives the process configuration editor and the aspect managers against the sample project area,
 * then checks the XML specification they store. It covers where saved and new elements sit and
 * which xmlns they carry, how required approvals show in the editor tree, and a shared template's
 * list, rename and remove cycle. Every test changes the shared repository, so each puts the
 * original specification back, through ProcessConfigurationPages.close or restore, either in a
 * finally block or as its last step. Elements are looked up by their id attribute across the whole
 * parsed document, so the assertions do not depend on how deep the editor places them.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.RootAspect;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates.SharedTemplate;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates.SharedTemplateManager;
import com.ibm.team.workitem.rcp.ui.internal.actions.CreateWorkItemTemplateAction;
import com.ibm.team.repository.client.internal.TeamRepository;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;
import org.w3c.dom.Element;

import team.platform.stubs.internal.ProcessConfiguration;
import team.platform.stubs.internal.ProcessContainerWorkingCopy;
import team.platform.stubs.internal.ProjectArea;

/**
 * Runs in the IDE on the sample data: what the process configuration editor saves,
 * where new elements go and with which namespace, and a shared template made from
 * a work item.
 */
public class ProcessConfigurationSaveUITest {

	/**
	 * Prefix of the work item advisor ids. The tests append requiredProperties, impliedAttributes
	 * or requiredApprovals, and the same string serves as the page id for
	 * ProcessConfigurationPages.show and as the element id searched for in the saved
	 * specification.
	 */
	private static final String ADVISOR = "com.ibm.team.workitem.advisor."; //$NON-NLS-1$

	/**
	 * The tag name "*" makes getElementsByTagName return every element in document order, so the
	 * first element whose id attribute matches is returned, whatever its tag or depth.
	 */
	private static Element element(String specification, String id) {
		org.w3c.dom.NodeList all = ProcessConfiguration.parse(specification).getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < all.getLength(); i++)
			if (id.equals(((Element) all.item(i)).getAttribute("id"))) //$NON-NLS-1$
				return (Element) all.item(i);
		// Puts the whole specification in the failure message so the stored XML can be inspected
		// when the id is absent.
		throw new AssertionError("no element " + id + " in " + specification); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Puts the specification back into the sample project area. */
	private static void restore(String specification) throws Exception {
		// Looks the sample project area up again so the working copy starts from its current
		// state, then replaces the whole specification and saves it.
		ProcessContainerWorkingCopy copy = new ProcessContainerWorkingCopy(ProcessConfigurationPages.sampleProjectArea());
		copy.getProcessSpecification().set(specification);
		copy.save(new NullProgressMonitor());
	}

	/**
	 * Marks requiredProperties dirty without changing it, and loads new follow-up action content
	 * into impliedAttributes. Both are saved in one editor save, after which the first must keep
	 * its xmlns and name and the second must sit under its operation with its own namespace.
	 */
	@Test
	public void savedAdvisorKeepsItsAttributesAndANewOneGoesUnderItsOperation() throws Exception {
		ProcessConfigurationPages pages = new ProcessConfigurationPages();
		try {
			// setDirty alone forces the unchanged aspect to be written again, which is what shows
			// that a rewrite keeps the element's existing attributes.
			pages.show(ADVISOR + "requiredProperties").setDirty(); //$NON-NLS-1$
			com.ibm.team.process.ide.ui.ProcessAspectEditor implied = pages.show(ADVISOR + "impliedAttributes"); //$NON-NLS-1$
			// restoreState feeds the aspect editor a followup-action memento with one feature for
			// defects naming the owner property, so the save has content to place for this
			// advisor.
			implied.restoreState(new com.ibm.team.foundation.common.util.XMLMemento(ProcessConfiguration.parse("<followup-action><features><feature id=\"assignOnResolve\">" //$NON-NLS-1$
					+ "<properties workItemType=\"defect\"><property id=\"owner\"/></properties></feature></features></followup-action>").getDocumentElement())); //$NON-NLS-1$
			implied.setDirty();
			// save runs doSave and then reads the specification back from the repository's current
			// project area, not from the editor.
			String spec = pages.save();
			Element required = element(spec, ADVISOR + "requiredProperties"); //$NON-NLS-1$
			assertEquals("http://com.ibm.team.workitem/requiredProperties", required.getAttribute("xmlns")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("Required Properties", required.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
			// A new follow-up action: under its operation's followup-actions, in the advisor's namespace.
			Element added = element(spec, ADVISOR + "impliedAttributes"); //$NON-NLS-1$
			assertEquals("http://com.ibm.team.workitem/impliedAttributesAdvisor", added.getAttribute("xmlns")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("followup-actions", added.getParentNode().getNodeName()); //$NON-NLS-1$
			// Two levels up from the new element: first its followup-actions parent, then the
			// element whose id names the work item save operation.
			assertEquals("com.ibm.team.workitem.operation.workItemSave", ((Element) added.getParentNode().getParentNode()).getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Closes without saving again and writes back the specification captured when the
			// pages were constructed, so later tests start from the same sample data.
			pages.close();
		}
	}

	/**
	 * Works without the editor UI: a PredefinedQueryManager is built over the queries child aspect
	 * of a RootAspect that wraps a working copy of the sample area.
	 */
	@Test
	public void newConfigurationDataGoesIntoTheProjectConfigurationWithItsNamespace() throws Exception {
		ProjectArea area = ProcessConfigurationPages.sampleProjectArea();
		String original = area.getProcessSpecification();
		ProcessContainerWorkingCopy copy = new ProcessContainerWorkingCopy(area);
		String queries = "com.ibm.team.workitem.configuration.queries"; //$NON-NLS-1$
		// The predefined queries editor writes its element with the aspect's namespace.
		com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries.PredefinedQueryManager manager = new com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries.PredefinedQueryManager(new RootAspect(copy).getChildAspect(queries), queries);
		// The sample starts with no predefined queries, yet applyChanges must still produce the
		// queries element, or element() below fails.
		assertEquals(0, manager.getQueries().size());
		manager.applyChanges();
		// Reads the working copy's specification, because the copy is never saved to the
		// repository in this test.
		Element element = element(copy.getProcessSpecification().get(), queries);
		assertEquals("http://com.ibm.team.workitem/queries", element.getAttribute("xmlns")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("project-configuration", element.getParentNode().getNodeName()); //$NON-NLS-1$
		// Writes back the specification read before the working copy was made.
		restore(original);
	}

	/**
	 * Injects a requiredApprovals precondition with two approvals for resolved defects, of types
	 * approval and review, then reads the row that the editor page shows for that state.
	 */
	@Test
	public void requiredApprovalsOfAStateReadAsOneList() throws Exception {
		String original = ProcessConfigurationPages.sampleProjectArea().getProcessSpecification();
		// Holds the shared start of each approval element; it stops inside the approvalType value
		// so that each use appends the type suffix and closes the element.
		String approval = "<approval workItemType=\"defect\" stateId=\"resolved\" approvalState=\"com.ibm.team.workitem.approvalState.approved\" approvalType=\"com.ibm.team.workitem.approvalType."; //$NON-NLS-1$
		// String.replace inserts the new precondition before every closing preconditions tag of
		// the stored specification.
		restore(original.replace("</preconditions>", "<precondition id=\"" + ADVISOR + "requiredApprovals\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ approval + "approval\"/>" + approval + "review\"/></precondition></preconditions>")); //$NON-NLS-1$ //$NON-NLS-2$
		ProcessConfigurationPages pages = new ProcessConfigurationPages();
		try {
			pages.show(ADVISOR + "requiredApprovals"); //$NON-NLS-1$
			// Takes the first Tree, in tree order under the form body, as the approvals tree.
			Tree tree = ProcessConfigurationPages.find(pages.getEditor().getActivePageInstance().getManagedForm().getForm().getBody(), Tree.class).get(0);
			String text = null;
			for (TreeItem type : tree.getItems())
				if ("Defect".equals(type.getText())) { //$NON-NLS-1$
					// Fires the tree's Expand listeners by hand for the Defect item, as a user's
					// click would, so the page can fill in that item's state children before they
					// are read.
					Event expand = new Event();
					expand.item = type;
					tree.notifyListeners(SWT.Expand, expand);
					// Column 1 of the Resolved row holds the required approvals text; text stays
					// null if no such row exists, and the assertion then fails.
					for (TreeItem state : type.getItems())
						if ("Resolved".equals(state.getText())) //$NON-NLS-1$
							text = state.getText(1);
				}
			// Both approvals of the state appear in one cell, joined by a semicolon, each written
			// as type label then state label.
			assertEquals("Approval: Approved; Review: Approved", text); //$NON-NLS-1$
		} finally {
			// close only reverts to the specification captured by the constructor, which already
			// contained the injected precondition, so restore(original) is still needed after it.
			pages.close();
			restore(original);
		}
	}

	/**
	 * Makes a shared template from work item 1 and checks it through SharedTemplateManager: it is
	 * listed with an OK status, a rename survives applyChanges and a new manager, and removal
	 * leaves no template and no attachment path containing its id.
	 */
	@Test
	public void templateMadeFromAWorkItemIsListedRenamedAndRemoved() throws Exception {
		ProjectArea area = ProcessConfigurationPages.sampleProjectArea();
		String original = area.getProcessSpecification();
		// workItem stays null if the sample has no work item with id 1.
		WorkItem workItem = null;
		for (Object o : ((TeamRepository) area.getOrigin()).store().all(IWorkItem.ITEM_TYPE))
			if (((WorkItem) o).getId() == 1)
				workItem = (WorkItem) o;
		// The returned template id is later passed to applyChanges and searched for in attachment
		// paths.
		String id = CreateWorkItemTemplateAction.createTemplate(workItem, "Crash template"); //$NON-NLS-1$
		try {
			String templates = "com.ibm.team.workitem.configuration.workItemTemplates"; //$NON-NLS-1$
			// All managers below share this aspect and its working copy, so each new manager reads
			// what the previous applyChanges wrote.
			ProcessAspect aspect = new RootAspect(new ProcessContainerWorkingCopy(ProcessConfigurationPages.sampleProjectArea())).getChildAspect(templates);
			SharedTemplateManager manager = new SharedTemplateManager(aspect, templates);
			List<SharedTemplate> listed = manager.getTemplates();
			assertEquals(1, listed.size());
			assertEquals("Crash template", listed.get(0).getName()); //$NON-NLS-1$
			// Uses the status message as the assertion message, so a failing status reports its
			// reason.
			assertTrue(listed.get(0).getStatus().getMessage(), listed.get(0).getStatus().isOK());

			listed.get(0).setName("Crash"); //$NON-NLS-1$
			// Names the renamed template as the changed one; the removal below passes an empty set
			// instead.
			manager.applyChanges(Collections.singleton(id));
			// A new manager rereads the aspect, which shows the rename was written to the working
			// copy rather than kept in the old manager.
			manager = new SharedTemplateManager(aspect, templates);
			assertEquals("Crash", manager.getTemplates().get(0).getName()); //$NON-NLS-1$
			assertTrue(manager.getTemplates().get(0).getStatus().isOK());

			manager.removeTemplates(manager.getTemplates());
			manager.applyChanges(Collections.<String> emptySet());
			assertEquals(0, new SharedTemplateManager(aspect, templates).getTemplates().size());
			// Walks every attachment of the working copy; none may keep a path containing the
			// removed template's id.
			for (com.ibm.team.process.common.IProcessAttachmentHandle attachment : aspect.getProcessContainerWorkingCopy().getProcessAttachments().getAttachments())
				assertTrue(!((team.platform.stubs.internal.ProcessAttachmentsWorkingCopy) aspect.getProcessContainerWorkingCopy().getProcessAttachments()).getPath(attachment).contains(id));
		} finally {
			// Puts the area's original specification back whether or not the assertions pass.
			restore(original);
		}
	}
}
