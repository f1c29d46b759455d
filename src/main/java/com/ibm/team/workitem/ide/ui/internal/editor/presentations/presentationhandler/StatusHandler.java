/*
 * Puts error markers on editor fields when a canceled team operation reports required-property or
 * validation advisor findings for the current work item. From the exception in the event's status,
 * handle collects report entries keyed by attribute id. It then sets an error status on each
 * context whose attribute has an error-severity entry. Every context flagged in an earlier call
 * that is not flagged again is reset to OK. fNonOkContexts carries those flagged contexts from one
 * call to the next.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.workitem.client.WorkItemEvent;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.util.AttributesAdvisorHelper;
import com.ibm.team.workitem.common.internal.util.WorkItemProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusHandler extends EditorPresentationHandler {
	
	/**
	 * Lists contexts that have received an error status. Each handle call starts by planning to
	 * reset all of them to OK. Contexts are added here but never taken out.
	 */
	private List<PresentationUpdaterContext> fNonOkContexts = new ArrayList<PresentationUpdaterContext>();
	
	public StatusHandler()  {
		
	}
	
	@SuppressWarnings("restriction")
	@Override
	public void handle(List<PresentationUpdaterContext> updaterContexts, WorkItemEvent workItemEvent) {
		// Workflow-action changes leave all field statuses as they are.
		if ("workflowAction".equals(((WorkingCopyEvent)workItemEvent).getType())) {//$NON-NLS-1$
			return;
		}
		Set<PresentationUpdaterContext> toSetToOk = new HashSet<PresentationUpdaterContext>(fNonOkContexts);
		WorkingCopyEvent event = (WorkingCopyEvent)workItemEvent;
		Map<String, IReportInfo> missingProperties = new HashMap<String, IReportInfo>();
		// Only a TeamOperationCanceledException carries the advisor report. Any other or missing
		// exception leaves missingProperties empty, so every previously flagged context returns to
		// OK.
		Throwable exception = (event.getStatus() != null)?event.getStatus().getException():null;
		if (exception instanceof TeamOperationCanceledException) {
			IOperationReport operationReport = ((TeamOperationCanceledException)exception).getReport();
			List<IReportInfo> infos = WorkItemProcessUtils.getAllReportInfos(operationReport);
			for (IReportInfo info : infos) {
				if (info instanceof IAdvisorInfo &&
					("com.ibm.team.workitem.advisor.requiredProperties".equals(((IAdvisorInfo)info).getIdentifier()) ||//$NON-NLS-1$
							"com.ibm.team.workitem.advisor.validation".equals(((IAdvisorInfo)info).getIdentifier()))) {//$NON-NLS-1$
					try {
						AttributesAdvisorHelper.AdvisorData data = AttributesAdvisorHelper.parseData(info.getData());
						// A report entry counts for this editor when it concerns creation and the
						// item is new, or when its item id matches. Entries whose data cannot be
						// parsed are skipped silently.
						if ((getPresentationContext().getWorkingCopy().getWorkItem().isNewItem() && data.isCreation()) ||
							getPresentationContext().getWorkingCopy().getWorkItem().getItemId().equals(data.getWorkItemItemId())) {
							missingProperties.put(data.getAttributeId(), info);
						}
					} catch(Exception ex) {
						// ignore
					}
				}
			}
		}
		
		for (PresentationUpdaterContext context : updaterContexts) {
			if (context.getPresentationDescriptor().getAttributeId() != null) {
				IReportInfo info = missingProperties.get(WorkItemAttributes.getAttributeId(context.getPresentationDescriptor().getAttributeId()));
				// Only error severity marks a field, and entries of other severities leave the
				// context in toSetToOk. Example: a required-properties entry at ERROR for a
				// field's attribute shows the entry's summary as that field's status and keeps the
				// field out of the OK reset.
				if (info != null && info.getSeverity() == IStatus.ERROR) {
					context.getPresentationUpdater().setStatus(new Status(info.getSeverity(), "com.ibm.team.workitem.ide.ui", info.getSummary())); //$NON-NLS-1$
					toSetToOk.remove(context);
					fNonOkContexts.add(context);
				}
			}
		}
		
		for (PresentationUpdaterContext context : toSetToOk) {
			context.getPresentationUpdater().setStatus(Status.OK_STATUS);
		}
	}
}
