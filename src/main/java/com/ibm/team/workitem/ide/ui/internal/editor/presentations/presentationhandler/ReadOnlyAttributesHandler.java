/*
 * Marks editor presentations read-only according to the read-only attributes that the work item
 * client reports for the work item and its pending workflow action. handle queues the given
 * contexts on one shared job and schedules it for editor initialization, a workflow-action
 * lifecycle change or any attribute change. The job's background phase fetches the read-only list
 * once and turns each queued context into a true/false entry. Its UI phase pushes those entries
 * through each context's updater and then empties the map. Both phases share fContexts and
 * fToUpdate under the lock on fToUpdate.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ReadOnlyAttributesHandler extends EditorPresentationHandler {
	private final ReadOnlyUpdaterJob fJob = new ReadOnlyUpdaterJob(Messages.ReadOnlyAttributesHandler_UPDATING_READONLY_PROPERTIES);
	
	public ReadOnlyAttributesHandler() {
	}
	
	@Override
	public void handle(List<PresentationUpdaterContext> updaterContexts, WorkItemEvent event) {
		// The cast to WorkingCopyEvent happens only once the kind is known to be a lifecycle
		// change, because && short-circuits. Other event kinds neither queue nor schedule
		// anything.
		if (event.getKind() == WorkItemEvent.EventKind.EDITOR_INITIALIZED ||
				(event.getKind() == WorkItemEvent.EventKind.LIFECYCLE_CHANGE && "workflowAction".equals(((WorkingCopyEvent)event).getType())) ||//$NON-NLS-1$
				event.getKind() == WorkItemEvent.EventKind.ATTRIBUTE_CHANGE) {
			fJob.addContexts(updaterContexts);
			fJob.schedule();
		}
	}
	
	private class ReadOnlyUpdaterJob extends UIUpdaterJob {
		/**
		 * Maps each context to its read-only flag. It is filled in the background phase and
		 * drained in the UI phase, and its monitor also guards fContexts.
		 */
		private final Map<PresentationUpdaterContext, Boolean> fToUpdate = new HashMap<PresentationUpdaterContext, Boolean>();
		private final List<PresentationUpdaterContext> fContexts = new ArrayList<PresentationUpdaterContext>();
		
		public ReadOnlyUpdaterJob(String name) {
			super(name);
		}
		
		public void addContexts(List<PresentationUpdaterContext> contexts) {
			synchronized(fToUpdate) {
				fContexts.addAll(contexts);
			}
		}
		
		@Override
		public IStatus runInBackground(IProgressMonitor monitor) {
			WorkItemWorkingCopy workingCopy = getPresentationContext().getWorkingCopy();
			// Without a working copy nothing is looked up, and the queued contexts stay in
			// fContexts.
			if (workingCopy == null) {
				return Status.OK_STATUS;
			}
			
			try {
				ITeamRepository teamRepository = (ITeamRepository) workingCopy.getWorkItem().getOrigin();
				IWorkItemClient workitemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
				// The lookup runs before the lock is taken, so addContexts is not blocked during
				// the repository call. Contexts queued meanwhile are still mapped in this run.
				Collection<String> properties = workitemClient.findReadOnlyAttributes(workingCopy.getWorkItem(), workingCopy.getWorkflowAction(), monitor);

				synchronized(fToUpdate) {
					for (PresentationUpdaterContext context : fContexts) {
						if (context.getPresentationDescriptor().getAttributeId() != null) {
							// The descriptor id is converted to the form used in the returned
							// collection before the membership test. A context whose attribute is
							// listed maps to true and any other to false. Contexts without an
							// attribute id get no entry and are dropped by the clear below.
							String attributeId = WorkItemAttributes.getAttributeId(context.getPresentationDescriptor().getAttributeId());
							boolean req = properties.contains(attributeId);
	
							fToUpdate.put(context, Boolean.valueOf(req));
						}
					}
					fContexts.clear();
				}
				
				return Status.OK_STATUS;
			} catch (TeamRepositoryException x) {
				// On failure fContexts is not cleared, so the queued contexts stay in place and an
				// error status is returned instead.
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, Messages.ReadOnlyAttributesHandler_EXCEPTION_RETRIEVING_READONLY_PROPERTIES, x); //$NON-NLS-1$
			}
		}
		
		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			synchronized(fToUpdate) {
				if (getPresentationContext().getWorkingCopy() != null) {
					// Only apply changes now if not being disposed
					for (Map.Entry<PresentationUpdaterContext, Boolean> cur : fToUpdate.entrySet()) {
						cur.getKey().getPresentationUpdater().setReadOnly(cur.getValue().booleanValue());
					}
				}
				// The map is emptied even when the working copy is gone, so values computed for a
				// disposed editor are never applied later.
				fToUpdate.clear();
			}

			return super.runInUI(monitor);
		}
	}

}
