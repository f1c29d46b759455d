package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import team.platform.stubs.internal.ProcessConfiguration;

/**
 * The workflow and workflow binding configuration as the aspect editors read,
 * change and write it back.
 */
public class WorkflowManagersTest {

	/**
	 * The resolved state belongs to group "done", whose oslcGroup lists two values separated by
	 * comma and space. The resolve action assigns its resolution "fixed" to the same group. State
	 * "new" has no group.
	 */
	private static final String WORKFLOWS = "<configuration-data id=\"com.ibm.team.workitem.configuration.workflow\">" //$NON-NLS-1$
			+ "<stateGroupDefinition id=\"done\" name=\"Done\" category=\"closed\" oslcGroup=\"closed, verified\"/>" //$NON-NLS-1$
			+ "<workflowDefinition id=\"simpleWorkflow\">" //$NON-NLS-1$
			+ "<workflow name=\"Simple Workflow\" startActionId=\"start\" resolveActionId=\"resolve\">" //$NON-NLS-1$
			+ "<action id=\"start\" name=\"Start Working\" state=\"inProgress\"/>" //$NON-NLS-1$
			+ "<action id=\"resolve\" name=\"Resolve\" state=\"resolved\"><resolution id=\"fixed\" group=\"done\"/></action>" //$NON-NLS-1$
			+ "<state id=\"new\" name=\"New\"><action id=\"start\"/></state>" //$NON-NLS-1$
			+ "<state id=\"inProgress\" name=\"In Progress\"><action id=\"resolve\"/></state>" //$NON-NLS-1$
			+ "<state id=\"resolved\" name=\"Resolved\" group=\"done\" showResolution=\"true\"/>" //$NON-NLS-1$
			+ "<resolution id=\"fixed\" name=\"Fixed\"/>" //$NON-NLS-1$
			+ "</workflow></workflowDefinition></configuration-data>"; //$NON-NLS-1$

	private static ModelElement element(String xml) {
		return new ModelElement(ProcessConfiguration.parse(xml).getDocumentElement());
	}

	/** Writes the workflows and state groups as the workflow editor saves them, and reads them back. */
	private static List<WFWorkflow> writeAndRead(List<WFWorkflow> workflows, List<WFStateGroup> groups, XMLMemento memento) {
		// The readback takes no group list, yet the states are expected to resolve their group. So
		// the groups must be written into the same memento.
		WorkflowManager.writeStateGroups(memento, groups);
		WorkflowManager.writeWorkflows(memento, workflows);
		return WorkflowManager.readWorkflows(new ModelElement(memento.getElement()));
	}

	/**
	 * Looks a state up by id. It returns null when the workflow has no such state, which the
	 * removal test relies on.
	 */
	private static WFState state(WFWorkflow workflow, String id) {
		for (WFState state : workflow.getStates())
			if (state.getId().equals(id))
				return state;
		return null;
	}

	@Test
	public void workflowSurvivesTheRoundTripThroughTheConfiguration() {
		ModelElement configuration = element(WORKFLOWS);
		List<WFStateGroup> groups = WorkflowManager.readStateGroups(configuration);
		// States are resolved against the group list read just before.
		List<WFWorkflow> read = WorkflowManager.readWorkflows(configuration, groups);

		// A fresh root, so the readback sees only what was written.
		List<WFWorkflow> again = writeAndRead(read, groups, XMLMemento.createWriteRoot("configuration-data")); //$NON-NLS-1$
		WFWorkflow workflow = again.get(0);
		assertEquals("Simple Workflow", workflow.getName()); //$NON-NLS-1$
		assertEquals("start", workflow.getStartAction().getId()); //$NON-NLS-1$
		// startActionId resolves to the action, and the action's state attribute resolves to its
		// target state.
		assertEquals("inProgress", workflow.getStartAction().getTargetState().getId()); //$NON-NLS-1$
		WFState resolved = state(workflow, "resolved"); //$NON-NLS-1$
		assertTrue(resolved.getShowResolution());
		assertEquals("done", resolved.getGroup().getId()); //$NON-NLS-1$
		// The state group keeps its OSLC meaning, and the resolve action its resolution's group.
		assertEquals(Arrays.asList(IStateGroup.OSLCGroup.CLOSED, IStateGroup.OSLCGroup.VERIFIED), resolved.getGroup().getOSLCGroups());
		WFAction resolve = workflow.getResolveAction();
		// This group is assigned per resolution on the action, from the resolution nested in it.
		// It is separate from the workflow-level resolution element.
		assertEquals("done", resolve.getResolutionGroupAssignment(resolve.getResolutions().get(0)).getId()); //$NON-NLS-1$
		// A state without a group reads as the "none" group and is written without one.
		assertEquals(WFStateGroup.NONE_GROUP, state(workflow, "new").getGroup()); //$NON-NLS-1$
	}

	@Test
	public void removingAStateRemovesTheActionsIntoItAndTheWorkflowIsFlaggedWithoutStartAction() {
		ModelElement configuration = element(WORKFLOWS);
		List<WFStateGroup> groups = WorkflowManager.readStateGroups(configuration);
		WFWorkflow workflow = WorkflowManager.readWorkflows(configuration, groups).get(0);

		// Removing inProgress also removes "start", the action into it. That was the start action,
		// so none is left.
		workflow.removeState(state(workflow, "inProgress")); //$NON-NLS-1$
		assertNull(workflow.getStartAction());

		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		WFWorkflow again = writeAndRead(Collections.singletonList(workflow), groups, memento).get(0);
		assertNull(state(again, "inProgress")); //$NON-NLS-1$
		// "new" only had the action "start", so it ends up with none.
		assertTrue(state(again, "new").getActions().isEmpty()); //$NON-NLS-1$
		assertNull(again.getStartAction());
		// The workflow is still written, followed by the error that it has no start action.
		IMemento error = memento.getChild("error"); //$NON-NLS-1$
		assertNotNull(error);
		assertTrue(error.getString("message").contains("Simple Workflow")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void duplicatedWorkflowKeepsTheResolutionGroupsAndItsDuplicateResolution() {
		// The replacements add a duplicate resolution and give the workflow-level "fixed" a group.
		// The source then holds both kinds of group assignment.
		ModelElement configuration = element(WORKFLOWS.replace("resolveActionId=\"resolve\"", "resolveActionId=\"resolve\" duplicateResolutionId=\"fixed\"") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("<resolution id=\"fixed\" name=\"Fixed\"/>", "<resolution id=\"fixed\" name=\"Fixed\" group=\"done\"/>")); //$NON-NLS-1$ //$NON-NLS-2$
		WFWorkflow workflow = WorkflowManager.readWorkflows(configuration, WorkflowManager.readStateGroups(configuration)).get(0);

		WFWorkflow copy = workflow.duplicate("simpleWorkflow2"); //$NON-NLS-1$
		WFResolution fixed = copy.getResolutions().get(0);
		assertEquals("done", fixed.getGroup().getId()); //$NON-NLS-1$
		WFAction resolve = copy.getResolveAction();
		// The copied action refers to a resolution equal to the copy's own.
		assertEquals(fixed, resolve.getResolutions().get(0));
		assertEquals("done", resolve.getResolutionGroupAssignment(fixed).getId()); //$NON-NLS-1$
		assertEquals(fixed.getId(), copy.getDuplicateResolutionId());
	}

	@Test
	public void bindingsToMissingWorkflowsAreWrittenWithAnError() {
		// The third binding has no workflowId, so only two are read.
		List<WorkflowBinding> bindings = WorkflowBindingManager.readWorkflowBindings(element("<configuration-data>" //$NON-NLS-1$
				+ "<workItemCategoryBinding workItemCategoryId=\"com.ibm.team.workitem.workItemType\" workflowId=\"simpleWorkflow\"/>" //$NON-NLS-1$
				+ "<workItemCategoryBinding workItemCategoryId=\"com.ibm.team.workitem.storyType\" workflowId=\"storyWorkflow\"/>" //$NON-NLS-1$
				+ "<workItemCategoryBinding workItemCategoryId=\"incomplete\"/>" //$NON-NLS-1$
				+ "</configuration-data>")); //$NON-NLS-1$
		assertEquals(2, bindings.size());
		List<WFWorkflow> workflows = WorkflowManager.readWorkflows(element(WORKFLOWS));

		// A binding without a workflow is not read; one to a missing workflow is written with an error.
		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		WorkflowBindingManager.writeWorkflowBindings(memento, bindings, workflows);
		// Both bindings are written, the one to the missing storyWorkflow included.
		assertEquals(2, memento.getChildren("workItemCategoryBinding").length); //$NON-NLS-1$
		IMemento[] errors = memento.getChildren("error"); //$NON-NLS-1$
		assertEquals(1, errors.length);
		assertTrue(errors[0].getString("message").contains("storyWorkflow")); //$NON-NLS-1$ //$NON-NLS-2$

		// Rebinding the stories to the existing workflow clears the error.
		bindings.get(1).setWorkflowId("simpleWorkflow"); //$NON-NLS-1$
		// A fresh memento, since the one above still holds the earlier error.
		memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		WorkflowBindingManager.writeWorkflowBindings(memento, bindings, workflows);
		assertEquals(0, memento.getChildren("error").length); //$NON-NLS-1$
		// Read back, the second binding now names simpleWorkflow.
		assertEquals("simpleWorkflow", WorkflowBindingManager.readWorkflowBindings(new ModelElement(memento.getElement())).get(1).getWorkflowId()); //$NON-NLS-1$
	}
}
