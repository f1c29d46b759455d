/*
 * Converts approval tracking between the stored process configuration and ApprovalTracking
 * objects. readTrackings turns each configuration child into one entry, groups the children by
 * workflow id into one tracking per id, and creates placeholder workflows and actions for ids it
 * cannot resolve. writeTrackings does the reverse, writing one flat child per complete entry with
 * the same four attributes that readTrackings reads.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking.ApprovalTracking.TrackingEntry;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;

import java.util.ArrayList;
import java.util.List;

public class ApprovalTrackingManager {
	private static final String APPROVAL_TYPE = "approvalType"; //$NON-NLS-1$
	private static final String APPROVAL_TARGET = "approvalTarget"; //$NON-NLS-1$
	private static final String WORKFLOW_ACTION = "workflowAction"; //$NON-NLS-1$
	private static final String WORKFLOW_ID = "workflowId"; //$NON-NLS-1$
	private static final String APPROVAL_TRACKING = "approvalTracking"; //$NON-NLS-1$
	
	/**
	 * Appends placeholder workflows to the caller's workflows list, so that list must be mutable.
	 * Example: children with workflowId wf1, wf1 and wf2 yield two trackings, with wf1 holding two
	 * entries.
	 */
	public static List<ApprovalTracking> readTrackings(ModelElement configurationElement, List<WFWorkflow> workflows) {
		List<ApprovalTracking> trackings = new ArrayList<ApprovalTracking>();
		if(configurationElement != null) {
			for(ModelElement element : configurationElement.getChildElements()) {
				String id = element.getAttribute(WORKFLOW_ID); 
				ApprovalTracking tracking = null;
				for(ApprovalTracking t : trackings) {
					if(t.getWorkflow().getId().equals(id)) {
						tracking = t;
						break;
					}
				}
				WFWorkflow wf = null;
				for(WFWorkflow workflow : workflows) {
					if(workflow.getId().equals(id)) {
						wf = workflow;
						break;
					}
				}
				// An unknown id still gets a tracking, backed by a workflow that uses the id as
				// both id and name, so its entries are written back under the same id.
				if(wf == null) {
					wf = new WFWorkflow(id, id, null, null);
					workflows.add(wf);
				}
				if(tracking == null) {
					tracking = new ApprovalTracking(id, wf);
					trackings.add(tracking);
				}
				String type = element.getAttribute(APPROVAL_TYPE);
				String target = element.getAttribute(APPROVAL_TARGET);
				String action = element.getAttribute(WORKFLOW_ACTION);
				WFAction act = null;
				for(WFAction a : wf.getActions()) {
					if(a.getId().equals(action)) {
						act = a;
						break;
					}
				}
				// A placeholder action keeps the stored action id, so writing the entry back
				// reproduces it.
				if(act == null) {
					act = new WFAction(wf, action, action, null, null);
				}
				// Type and state are looked up through WorkItemApprovals by their stored
				// identifiers.
				ApprovalTracking.TrackingEntry entry = tracking.new TrackingEntry(WorkItemApprovals.getType(type), WorkItemApprovals.getState(target));
				entry.setWFAction(act);
				tracking.addEntry(entry);
			}
		}
			
		return trackings;
	}
	
	private static void writeTracking(IMemento parentMemento, ApprovalTracking tracking) {
		for(TrackingEntry entry : tracking.getEntries()) {
			String type = null;
			if(entry.getApprovalType() != null) {
				type = entry.getApprovalType().getIdentifier();
			}
			String target = null;
			if(entry.getApprovalTarget() != null) {
				target = entry.getApprovalTarget().getIdentifier();
			}
			String action = null;
			if(entry.getWFAction() != null) {
				action = entry.getWFAction().getId();
			}
			// Entries missing a type, target or action are skipped, so incomplete rows are dropped
			// on save.
			if(type != null && target != null && action != null) {
				IMemento memento = parentMemento.createChild(APPROVAL_TRACKING);
				memento.putString(WORKFLOW_ID, tracking.getWorkflow().getId());
				memento.putString(APPROVAL_TYPE, type);
				memento.putString(APPROVAL_TARGET, target);
				memento.putString(WORKFLOW_ACTION, action);
			}
		}
	}

	
	public static void writeTrackings(IMemento memento, List<ApprovalTracking> trackings)
	{
		for(ApprovalTracking t : trackings) {
			writeTracking(memento, t);
		}

	}

}
