/*
 * Models the approval tracking of one workflow: a list of entries, each pairing an approval type
 * and a target approval state with a workflow action, plus a list of change listeners. Adding or
 * removing an entry, or setting an entry's action, builds one event carrying the changed object
 * and passes it to every registered listener in registration order.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking;

import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;

import java.util.ArrayList;
import java.util.List;

public class ApprovalTracking extends ModeledElement
{

	public interface ApprovalTrackingChangeListener
	{
		void approvalTrackingChanged(ApprovalTrackingChangeEvent event);
	}

	public static class ApprovalTrackingChangeEvent
	{
		/**
		 * Holds whatever was passed to notifyListeners, which for add, remove and setWFAction is
		 * the affected entry.
		 */
		Object fChanged;

		ApprovalTrackingChangeEvent(Object changed)
		{
			fChanged = changed;
		}

		public Object getChanged()
		{
			return fChanged;
		}
	}

	/**
	 * Non-static inner class, created as tracking.new TrackingEntry(...), so each entry is bound
	 * to the tracking whose listeners setWFAction notifies.
	 */
	public class TrackingEntry
	{
		private IApprovalType fApprovalType;
		private IApprovalState fApprovalTarget;
		private WFAction fWFAction;

		TrackingEntry(IApprovalType approvalType, IApprovalState approvalTarget)
		{
			fApprovalType = approvalType;
			fApprovalTarget = approvalTarget;
		}

		/**
		 * Notifies the owning tracking's listeners every time, even when the action is unchanged
		 * or null.
		 */
		public void setWFAction(WFAction wfAction)
		{
			fWFAction = wfAction;
			notifyListeners(this);
		}

		public IApprovalType getApprovalType()
		{
			return fApprovalType;
		}

		public IApprovalState getApprovalTarget()
		{
			return fApprovalTarget;
		}

		public WFAction getWFAction()
		{
			return fWFAction;
		}
	}

	private String fId;
	private WFWorkflow fWorkflow;
	private List<ApprovalTrackingChangeListener> fListeners = new ArrayList<ApprovalTrackingChangeListener>();
	private List<TrackingEntry> fEntries = new ArrayList<TrackingEntry>();

	ApprovalTracking(String id, WFWorkflow workflow)
	{
		fId = id;
		fWorkflow = workflow;
	}

	public String getIdentifier()
	{
		return fId;
	}

	/**
	 * Prefers the workflow's name and falls back to the raw id only when no workflow is attached.
	 */
	public String getName()
	{
		if (fWorkflow != null)
		{
			return fWorkflow.getName();
		}
		return fId;
	}

	public WFWorkflow getWorkflow()
	{
		return fWorkflow;
	}

	public void addEntry(TrackingEntry entry)
	{
		fEntries.add(entry);
		notifyListeners(entry);
	}
	
	public void removeEntry(TrackingEntry entry)
	{
		fEntries.remove(entry);
		notifyListeners(entry);
	}
	
	/**
	 * Returns the live list, so changes made directly through it reach no listener.
	 */
	public List<TrackingEntry> getEntries()
	{
		return fEntries;
	}
	
	/**
	 * One event object is built and shared by all listeners, and the loop walks the live listener
	 * list.
	 */
	public void notifyListeners(Object changed)
	{
		ApprovalTrackingChangeEvent event = new ApprovalTrackingChangeEvent(changed);
		for (ApprovalTrackingChangeListener listener : fListeners)
		{
			listener.approvalTrackingChanged(event);
		}
	}

	public void addListener(ApprovalTrackingChangeListener listener)
	{
		fListeners.add(listener);
	}

	public void removeListener(ApprovalTrackingChangeListener listener)
	{
		fListeners.remove(listener);
	}
}
