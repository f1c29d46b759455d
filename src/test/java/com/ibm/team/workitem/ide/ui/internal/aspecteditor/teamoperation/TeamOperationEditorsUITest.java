package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessConfigurationPages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import team.platform.stubs.internal.ProcessConfiguration;

/**
 * Runs in the IDE on the sample data: the workflow pages and the operation
 * details editors of the work item save operation open in the process
 * configuration editor, and what the editors hold is written back into the process specification
 * when the user saves.
 */
public class TeamOperationEditorsUITest {

	/**
	 * Advisor ids in the specification are this prefix plus the editor's own id. The editor is
	 * shown and looked up again after the save under the same full id.
	 */
	private static final String ADVISOR = "com.ibm.team.workitem.advisor."; //$NON-NLS-1$

	private ProcessConfigurationPages fPages;

	@Before
	public void open() throws Exception {
		fPages = new ProcessConfigurationPages();
	}

	@After
	public void close() throws Exception {
		fPages.close();
	}

	/** Shows the editor's page, gives it the configuration as if read from the specification, saves, and returns the saved element. */
	private IMemento saveThrough(String advisorId, String configuration) {
		ProcessAspectEditor editor = fPages.show(ADVISOR + advisorId);
		// The editor gets the parsed root element, as if it were read from the specification. The
		// save should then give back what this element held.
		editor.restoreState(new XMLMemento(ProcessConfiguration.parse(configuration).getDocumentElement()));
		// The editor was only restored, not edited through its widgets, so it is marked dirty by
		// hand before the save.
		editor.setDirty();
		String specification = fPages.save();
		// The saved specification is parsed again, and the advisor is looked up by its id anywhere
		// in the document.
		return new XMLMemento(find(ProcessConfiguration.parse(specification).getDocumentElement(), ADVISOR + advisorId));
	}

	private static org.w3c.dom.Element find(org.w3c.dom.Element root, String id) {
		// "*" matches every element at any depth in document order, so the first element carrying
		// the id is returned.
		org.w3c.dom.NodeList all = root.getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < all.getLength(); i++)
			if (id.equals(((org.w3c.dom.Element) all.item(i)).getAttribute("id"))) //$NON-NLS-1$
				return (org.w3c.dom.Element) all.item(i);
		// A missing advisor fails with its id rather than giving null to the caller.
		throw new AssertionError("not saved: " + id); //$NON-NLS-1$
	}

	/**
	 * Collects label texts, combo entries, the first column of table rows and the top-level tree
	 * items only. Text of nested tree items is not included.
	 */
	private static List<String> texts(Control root) {
		List<String> texts = new ArrayList<String>();
		for (Label label : ProcessConfigurationPages.find(root, Label.class))
			texts.add(label.getText());
		for (Combo combo : ProcessConfigurationPages.find(root, Combo.class))
			for (String item : combo.getItems())
				texts.add(item);
		for (Table table : ProcessConfigurationPages.find(root, Table.class))
			for (TableItem item : table.getItems())
				texts.add(item.getText());
		for (Tree tree : ProcessConfigurationPages.find(root, Tree.class))
			for (TreeItem item : tree.getItems())
				texts.add(item.getText());
		return texts;
	}

	private Control body() {
		return fPages.getEditor().getActivePageInstance().getManagedForm().getForm().getBody();
	}

	/** Picks the item in the first combo that offers it, as the user does. */
	private void choose(String item) {
		for (Combo combo : ProcessConfigurationPages.find(body(), Combo.class)) {
			int index = combo.indexOf(item);
			if (index >= 0) {
				combo.select(index);
				// Calling select on a combo sends no Selection event, so listeners are notified by
				// hand. Processing events afterwards lets the page rebuild before the caller reads
				// it.
				combo.notifyListeners(SWT.Selection, new Event());
				ProcessConfigurationPages.processEvents();
				return;
			}
		}
		throw new AssertionError("not offered: " + item); //$NON-NLS-1$
	}

	@Test
	public void workflowPagesShowTheSampleWorkflowsAndBindings() {
		fPages.show("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		// Each workflow that is chosen changes which states the page lists, so the texts are
		// collected again after every choice.
		choose("Story Workflow"); //$NON-NLS-1$
		List<String> texts = texts(body());
		assertTrue(texts.toString(), texts.contains("Planned")); //$NON-NLS-1$
		choose("Simple Workflow"); //$NON-NLS-1$
		texts = texts(body());
		assertTrue(texts.toString(), texts.contains("In Progress")); //$NON-NLS-1$
		assertTrue(texts.toString(), texts.contains("Won't Fix")); //$NON-NLS-1$
		fPages.show("com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
		texts = texts(body());
		assertTrue(texts.toString(), texts.contains("Story Workflow")); //$NON-NLS-1$
	}

	@Test
	public void requiredPropertiesKeepTypeAndStateEntriesAndDropUnknownStates() {
		// Input: one type entry, one state entry with a known state, and one with an unknown
		// state. Only the unknown-state entry is expected to disappear.
		IMemento saved = saveThrough("requiredProperties", "<precondition>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<properties workItemType=\"defect\"><property id=\"internalSeverity\"/></properties>" //$NON-NLS-1$
				+ "<workflowProperties workItemType=\"defect\" stateId=\"resolved\"><property id=\"owner\"/></workflowProperties>" //$NON-NLS-1$
				+ "<workflowProperties workItemType=\"defect\" stateId=\"noSuchState\"><property id=\"summary\"/></workflowProperties>" //$NON-NLS-1$
				+ "</precondition>"); //$NON-NLS-1$
		IMemento[] types = saved.getChildren("properties"); //$NON-NLS-1$
		assertEquals(1, types.length);
		assertEquals("internalSeverity", types[0].getChildren("property")[0].getString("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IMemento[] states = saved.getChildren("workflowProperties"); //$NON-NLS-1$
		assertEquals(1, states.length);
		assertEquals("resolved", states[0].getString("stateId")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("owner", states[0].getChildren("property")[0].getString("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void readOnlyAttributesByTypeAndStateAreSaved() {
		// The task entry lists summary twice.
		IMemento saved = saveThrough("readOnlyAttributesByTypeAndState", "<precondition>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<properties workItemType=\"task\"><property id=\"summary\"/><property id=\"summary\"/></properties>" //$NON-NLS-1$
				+ "</precondition>"); //$NON-NLS-1$
		IMemento[] types = saved.getChildren("properties"); //$NON-NLS-1$
		assertEquals(1, types.length);
		assertEquals("task", types[0].getString("workItemType")); //$NON-NLS-1$ //$NON-NLS-2$
		// An attribute listed twice is kept once.
		assertEquals(1, types[0].getChildren("property").length); //$NON-NLS-1$
	}

	@Test
	public void attributesForEveryWorkItemAreSavedAgain() {
		for (String advisorId : new String[] { "requiredProperties", "readOnlyAttributesByTypeAndState" }) { //$NON-NLS-1$ //$NON-NLS-2$
			// An entry with neither workItemType nor workItemTypeCategory applies to every work
			// item. Both editors must write it back next to the type entry.
			IMemento saved = saveThrough(advisorId, "<precondition>" //$NON-NLS-1$
					+ "<properties><property id=\"owner\"/></properties>" //$NON-NLS-1$
					+ "<properties workItemType=\"defect\"><property id=\"internalSeverity\"/></properties>" //$NON-NLS-1$
					+ "</precondition>"); //$NON-NLS-1$
			IMemento root = null;
			for (IMemento properties : saved.getChildren("properties")) //$NON-NLS-1$
				if (properties.getString("workItemType") == null && properties.getString("workItemTypeCategory") == null) //$NON-NLS-1$ //$NON-NLS-2$
					root = properties;
			assertTrue(advisorId, root != null);
			assertEquals("owner", root.getChildren("property")[0].getString("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Test
	public void requiredAttributesByConditionSkipRulesWithoutId() {
		// The rule id has spaces around it and is expected back trimmed. The blank rule id and the
		// blank attribute id are expected to be left out.
		IMemento saved = saveThrough("requiredAttributesByCondition", "<precondition>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<requiredAttributes ruleId=\" someCondition \"><attribute id=\"summary\"/><attribute id=\" \"/></requiredAttributes>" //$NON-NLS-1$
				+ "<requiredAttributes ruleId=\" \"><attribute id=\"owner\"/></requiredAttributes>" //$NON-NLS-1$
				+ "</precondition>"); //$NON-NLS-1$
		IMemento[] rules = saved.getChildren("requiredAttributes"); //$NON-NLS-1$
		assertEquals(1, rules.length);
		assertEquals("someCondition", rules[0].getString("ruleId")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, rules[0].getChildren("attribute").length); //$NON-NLS-1$
	}

	@Test
	public void requiredApprovalsAreSavedForKnownStatesOnly() {
		// Of the two approvals, only the one whose state exists in the sample is expected back.
		// The options element passes through unchanged.
		IMemento saved = saveThrough("requiredApprovals", "<precondition>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<approval workItemType=\"defect\" stateId=\"resolved\" approvalType=\"com.ibm.team.workitem.approvalType.review\" approvalState=\"com.ibm.team.workitem.approvalState.approved\"/>" //$NON-NLS-1$
				+ "<approval workItemType=\"defect\" stateId=\"noSuchState\" approvalType=\"com.ibm.team.workitem.approvalType.review\" approvalState=\"com.ibm.team.workitem.approvalState.approved\"/>" //$NON-NLS-1$
				+ "<options onlyIfPresent=\"true\"/></precondition>"); //$NON-NLS-1$
		IMemento[] approvals = saved.getChildren("approval"); //$NON-NLS-1$
		assertEquals(1, approvals.length);
		assertEquals("resolved", approvals[0].getString("stateId")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("true", saved.getChild("options").getString("onlyIfPresent")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void electronicSignaturesDoNotRequireAPredefinedCommentWithoutComments() {
		// The input sets both comment flags to true. After the save, commentRequired stays true
		// and predefinedCommentRequired is written as false.
		IMemento saved = saveThrough("eSignature", "<precondition>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<workItemType id=\"defect\"><property id=\"approvals/com.ibm.team.workitem.approvalType.approval\"/></workItemType>" //$NON-NLS-1$
				+ "<esignaturedata><property id=\"predefinedCommentRequired\" value=\"true\"/><property id=\"commentRequired\" value=\"true\"/></esignaturedata>" //$NON-NLS-1$
				+ "</precondition>"); //$NON-NLS-1$
		assertEquals("defect", saved.getChild("workItemType").getString("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String commentRequired = null, predefinedRequired = null;
		for (IMemento property : saved.getChild("esignaturedata").getChildren("property")) { //$NON-NLS-1$ //$NON-NLS-2$
			if ("commentRequired".equals(property.getString("id"))) //$NON-NLS-1$ //$NON-NLS-2$
				commentRequired = property.getString("value"); //$NON-NLS-1$
			if ("predefinedCommentRequired".equals(property.getString("id"))) //$NON-NLS-1$ //$NON-NLS-2$
				predefinedRequired = property.getString("value"); //$NON-NLS-1$
		}
		assertEquals("true", commentRequired); //$NON-NLS-1$
		assertEquals("false", predefinedRequired); //$NON-NLS-1$
	}

	@Test
	public void impliedAttributesMergeRepeatedEntriesOfAType() {
		// Two entries for defect, both listing owner, go into one feature.
		IMemento saved = saveThrough("impliedAttributes", "<followup-action><features>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<feature id=\"unassignOnAreaChange\"><properties workItemType=\"defect\"><property id=\"owner\"/></properties>" //$NON-NLS-1$
				+ "<properties workItemType=\"defect\"><property id=\"owner\"/><property id=\"category\"/></properties></feature>" //$NON-NLS-1$
				+ "</features></followup-action>"); //$NON-NLS-1$
		IMemento feature = saved.getChild("features").getChild("feature"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("unassignOnAreaChange", feature.getString("id")); //$NON-NLS-1$ //$NON-NLS-2$
		// Both entries of the type make one set of attributes: owner once, and category.
		IMemento properties = feature.getChild("properties"); //$NON-NLS-1$
		assertEquals("defect", properties.getString("workItemType")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, properties.getChildren("property").length); //$NON-NLS-1$
	}

	@Test
	public void stateBasedProtectionSavesTheCheckedStatesAndOptions() {
		ProcessAspectEditor editor = fPages.show(ADVISOR + "stateBasedModification"); //$NON-NLS-1$
		// The first tree on the page lists the work item types at its top level. If the sample has
		// no Defect item, defect stays null below.
		Tree tree = ProcessConfigurationPages.find(body(), Tree.class).get(0);
		// Checking a type protects all of its states: one rule for the type.
		TreeItem defect = null;
		for (TreeItem item : tree.getItems())
			if ("Defect".equals(item.getText())) //$NON-NLS-1$
				defect = item;
		// setChecked sends no event, so the editor is marked dirty by hand. The save must then
		// take the check from the tree itself.
		defect.setChecked(true);
		editor.setDirty();
		IMemento saved = new XMLMemento(find(ProcessConfiguration.parse(fPages.save()).getDocumentElement(), ADVISOR + "stateBasedModification")); //$NON-NLS-1$
		IMemento[] checks = saved.getChild("checks").getChildren("check"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, checks.length);
		assertEquals("defect", checks[0].getString("type")); //$NON-NLS-1$ //$NON-NLS-2$
		// A check with no state attribute covers every state of the type.
		assertEquals(null, checks[0].getString("state")); //$NON-NLS-1$
		// getBoolean may give null when the option is absent. Either absent or false passes this
		// assertion.
		assertFalse(Boolean.TRUE.equals(saved.getChild("options").getBoolean("allowActions"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
