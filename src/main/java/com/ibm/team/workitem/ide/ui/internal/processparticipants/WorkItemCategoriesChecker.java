/*
 * Checks a team area after it is saved and warns when the area has a development line but no real
 * work item categories. Missing, empty or unassigned-only category lists give an INFO
 * DetailedStatus with short and long texts. A repository failure gives an ERROR status that names
 * the team area, and every other case returns OK.
 */
package com.ibm.team.workitem.ide.ui.internal.processparticipants;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.editors.DetailedStatus;
import com.ibm.team.process.internal.ide.ui.editors.ITeamAreaSaveParticipant;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class WorkItemCategoriesChecker implements ITeamAreaSaveParticipant {

	public WorkItemCategoriesChecker() {
	}

	public IStatus teamAreaSaved(ITeamArea teamArea, IProgressMonitor monitor) {
		final ITeamRepository repository = (ITeamRepository) teamArea.getOrigin();
		final IWorkItemClient client = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		
		try {
			IDevelopmentLine developmentLine = client.getAuditableCommon().getDevelopmentLine(teamArea, monitor);
			// A team area without a development line is never checked and gets OK.
			if (developmentLine != null) {
				List<ICategory> categories = client.findCategoriesOfProcessArea(teamArea, ICategory.DEFAULT_PROFILE, monitor);
				// && binds tighter than ||, so this reads null OR empty OR (exactly one category
				// AND it is unassigned); [unassigned] warns, while [unassigned, X] passes.
				if (categories == null || categories.isEmpty() || categories.size() == 1 && categories.get(0).isUnassigned()) {
					return new DetailedStatus(IStatus.INFO, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							1,
							Messages.WorkItemCategoriesChecker_WORK_ITEM_CATEGORIES,
							Messages.WorkItemCategoriesChecker_SHORT_MESSAGE,
							Messages.WorkItemCategoriesChecker_LONG_MESSAGE,
							null);
				}
			}
		} catch (TeamRepositoryException x) {
			// The exception is turned into a status, so it never reaches the caller.
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							NLS.bind(Messages.WorkItemCategoriesChecker_ERROR_MESSAGE, teamArea.getName()));
		}

		return Status.OK_STATUS;
	}
}
