/*
 * Marks editor presentations as required according to the required attributes that the work item
 * client reports for the work item and its pending workflow action. handle queues contexts on a
 * single job for editor initialization, a workflow-action lifecycle change or an attribute change,
 * then schedules it. In the background phase the job fetches the required list once and records a
 * true/false flag per queued context. The UI phase applies those flags through the context
 * updaters, whose proxies skip unchanged values. The queue and the result map are shared between
 * phases and always touched under the lock on fToUpdate.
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

public class RequiredPropertiesHandler extends EditorPresentationHandler {
	private final RequiredUpdaterJob fJob = new RequiredUpdaterJob(Messages.RequiredPropertiesHandler_UPDATING_REQUIRED_PROPERTIES);
	
	public RequiredPropertiesHandler() {
	}
	
	@Override
	public void handle(List<PresentationUpdaterContext> updaterContexts, WorkItemEvent event) {
		// && short-circuits, so only lifecycle-change events are cast to WorkingCopyEvent and
		// checked for the workflowAction type.
		if (event.getKind() == WorkItemEvent.EventKind.EDITOR_INITIALIZED ||
				(event.getKind() == WorkItemEvent.EventKind.LIFECYCLE_CHANGE && "workflowAction".equals(((WorkingCopyEvent)event).getType())) ||//$NON-NLS-1$
				event.getKind() == WorkItemEvent.EventKind.ATTRIBUTE_CHANGE) {
			fJob.addContexts(updaterContexts);
			fJob.schedule();
		}
	}
	
	private class RequiredUpdaterJob extends UIUpdaterJob {
		/**
		 * Holds the pending required flags per context between the background and UI phases. Its
		 * monitor also protects fContexts against concurrent addContexts calls.
		 */
		private final Map<PresentationUpdaterContext, Boolean> fToUpdate = new HashMap<PresentationUpdaterContext, Boolean>();
		private final List<PresentationUpdaterContext> fContexts = new ArrayList<PresentationUpdaterContext>();
		
		public RequiredUpdaterJob(String name) {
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
			// With no working copy the queue is kept and nothing is computed.
			if (workingCopy == null) {
				return Status.OK_STATUS;
			}
			
			try {
				ITeamRepository teamRepository = (ITeamRepository) workingCopy.getWorkItem().getOrigin();
				IWorkItemClient workitemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
				// The repository call happens outside the lock, so new contexts can still be
				// queued while it runs. Those contexts are mapped in this same pass.
				Collection<String> properties = workitemClient.findRequiredAttributes(workingCopy.getWorkItem(), workingCopy.getWorkflowAction(), monitor);

				synchronized(fToUpdate) {
					for (PresentationUpdaterContext context : fContexts) {
						if (context.getPresentationDescriptor().getAttributeId() != null) {
							// The presentation's attribute id is converted before it is looked up.
							// Example: a context whose converted id is in the returned collection
							// gets true, otherwise false. Contexts lacking an attribute id are
							// skipped and then removed by the clear.
							String attributeId = WorkItemAttributes.getAttributeId(context.getPresentationDescriptor().getAttributeId());
							boolean req = properties.contains(attributeId);
	
							fToUpdate.put(context, Boolean.valueOf(req));
						}
					}
					fContexts.clear();
				}
				
				return Status.OK_STATUS;
			} catch (TeamRepositoryException x) {
				// A failed lookup leaves fContexts intact and reports an error status for this
				// run.
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, Messages.RequiredPropertiesHandler_EXCEPTION_RETRIEVING_REQUIRED_PROPERTIES, x); //$NON-NLS-1$
			}
		}
		
		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			synchronized(fToUpdate) {
				if (getPresentationContext().getWorkingCopy() != null) {
					// Only apply changes now if not being disposed
					for (Map.Entry<PresentationUpdaterContext, Boolean> e : fToUpdate.entrySet()) {
						e.getKey().getPresentationUpdater().setRequired(e.getValue().booleanValue());
					}
				}
				// The map is cleared whether or not flags were applied, so nothing computed for a
				// disposed editor survives into a later run.
				fToUpdate.clear();
			}
			return super.runInUI(monitor);
		}
	}
}
