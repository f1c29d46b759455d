/*
 * Tests the static read and write helpers of three aspect managers directly on XML strings, with
 * no editor open: approval trackings, quick information configurations and the OSLC type binding
 * map. Each test parses a configuration-data document, reads it into model objects and, where the
 * manager also writes, changes one value, writes into a fresh XMLMemento and checks the result.
 * The inputs mix complete entries with incomplete or blank ones, to pin down which entries each
 * reader or writer drops.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.oslc.TypeBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation.Quickinformation;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation.QuickinformationAspectManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * How the approval tracking, quick information and OSLC type binding
 * editors read and write their configuration data.
 */
public class ProcessAspectsTest {

	/**
	 * Wraps the root of the parsed XML in a ModelElement, the form that the manager readers take.
	 */
	static ModelElement parse(String xml) {
		return new ModelElement(team.platform.stubs.internal.ProcessConfiguration.parse(xml).getDocumentElement());
	}

	/**
	 * The first tracking names workflow simple and its resolve action. The second names workflow
	 * gone, which is not in the list passed to the reader.
	 */
	@Test
	public void trackingsAreGroupedByWorkflowAndIncompleteEntriesAreDropped() {
		List<WFWorkflow> workflows = new ArrayList<WFWorkflow>();
		WFWorkflow simple = new WFWorkflow("Simple", "simple", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		simple.addAction(new WFWorkflow.WFAction(simple, "resolve", "Resolve", null, null)); //$NON-NLS-1$ //$NON-NLS-2$
		workflows.add(simple);
		String approved = WorkItemApprovals.APPROVED_STATE.getIdentifier();
		// The second approval type of WorkItemApprovals is the tracked type; the test only needs
		// it to be read and then written back unchanged.
		String review = WorkItemApprovals.getTypes().get(1).getIdentifier();
		List<ApprovalTracking> trackings = ApprovalTrackingManager.readTrackings(parse("<configuration-data>" //$NON-NLS-1$
				+ "<approvalTracking workflowId='simple' approvalType='" + review + "' approvalTarget='" + approved + "' workflowAction='resolve'/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "<approvalTracking workflowId='gone' approvalType='" + review + "' approvalTarget='" + approved + "' workflowAction='start'/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "</configuration-data>"), workflows); //$NON-NLS-1$

		// Both entries are read, one tracking per workflow, so the entry for the unknown workflow
		// is not lost.
		assertEquals(2, trackings.size());
		// assertSame shows that the reader resolves the workflow and action ids to the very
		// objects it was given.
		assertSame(simple, trackings.get(0).getWorkflow());
		assertSame(simple.getActions().get(0), trackings.get(0).getEntries().get(0).getWFAction());
		// An unknown workflow gets a placeholder so its tracking is kept.
		assertEquals(2, workflows.size());
		// Clears the action of the gone tracking's entry, so that this entry is incomplete when
		// written.
		trackings.get(1).getEntries().get(0).setWFAction(null);

		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		ApprovalTrackingManager.writeTrackings(memento, trackings);
		// Only one approvalTracking is written: the one whose action was cleared is left out, and
		// the type of the remaining one is the review type.
		assertEquals(1, memento.getChildren("approvalTracking").length); //$NON-NLS-1$
		assertEquals(review, memento.getChildren("approvalTracking")[0].getString("approvalType")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void quickInformationKeepsEntriesWithAKindAndTheirProperties() {
		// The first presentation has a kind and two property elements, one of them without a key;
		// the second presentation's kind is a single space.
		List<Quickinformation> infos = QuickinformationAspectManager.readQuickinformations(parse("<configuration-data>" //$NON-NLS-1$
				+ "<quickinformationConfiguration id='default'>" //$NON-NLS-1$
				+ "<presentation kind='com.ibm.team.workitem.quickinformation.kind.subscriber' title='Subscribers'>" //$NON-NLS-1$
				+ "<property key='Hidden' value='true'/><property value='no key'/></presentation>" //$NON-NLS-1$
				+ "<presentation kind=' ' title='blank'/></quickinformationConfiguration></configuration-data>")); //$NON-NLS-1$

		// The presentation with a whitespace-only kind is not read, leaving one.
		assertEquals(1, infos.get(0).getPresentations().size());
		Quickinformation.QuickEntry entry = infos.get(0).getPresentations().get(0);
		// The property without a key is dropped, so only Hidden remains.
		assertEquals(1, entry.getProperties().size());
		// Changes the title before writing, so the round trip shows that the writer uses the
		// current value.
		entry.setTitle("Watchers"); //$NON-NLS-1$

		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		QuickinformationAspectManager.writeInformations(memento, infos);
		// Reads the written memento back with the same reader, so the assertions check writing and
		// reading together.
		Quickinformation read = QuickinformationAspectManager.readQuickinformations(new ModelElement(memento.getElement())).get(0);
		assertEquals("default", read.getId()); //$NON-NLS-1$
		assertEquals("Watchers", read.getPresentations().get(0).getTitle()); //$NON-NLS-1$
		assertEquals("true", read.getPresentations().get(0).getProperty("Hidden")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void oslcMappingKeepsTheFirstBindingAndUnbindsBlankTypes() {
		// The oslc.types configuration binds defect twice, task to a whitespace-only type, and one
		// binding has no oslcTypeId. A second configuration, with another id, binds planItem.
		Map<String, String> mapping = TypeBindingManager.readOSLCWorkItemMapping(parse("<configuration-data>" //$NON-NLS-1$
				+ "<configuration id='com.ibm.team.workitem.configuration.oslc.types'>" //$NON-NLS-1$
				+ "<typeBinding oslcTypeId='defect' workItemTypeId='defect'/><typeBinding oslcTypeId='defect' workItemTypeId='task'/>" //$NON-NLS-1$
				+ "<typeBinding oslcTypeId='task' workItemTypeId='  '/><typeBinding workItemTypeId='story'/></configuration>" //$NON-NLS-1$
				+ "<configuration id='other'><typeBinding oslcTypeId='planItem' workItemTypeId='story'/></configuration></configuration-data>")); //$NON-NLS-1$

		// Five bindings yield two map entries.
		assertEquals(2, mapping.size());
		// defect keeps the type of its first binding, defect, not the later task.
		assertEquals("defect", mapping.get("defect")); //$NON-NLS-1$ //$NON-NLS-2$
		// task gives null because its workItemTypeId is only whitespace.
		assertNull(mapping.get("task")); //$NON-NLS-1$
	}
}
