package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IValueSetClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.LiteralDTO;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.ValueSetDTO;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Asks the value set service for the literals of an attribute that match a filter, for the
 * working copy's work item, and hands them to setValueSet on the UI thread; a failed request
 * goes to onError.
 */
public abstract class ValueSetUpdaterJob extends UIUpdaterJob {

	/** The delay of scheduleDelayed, so that typing a filter asks once. */
	private static final long DELAY = 300;

	private final IProjectAreaHandle fProjectArea;
	private final String fAttributeId;
	protected String fFilterString;
	/** The literals of the last request. */
	protected List<LiteralDTO> fValueSet = new ArrayList<LiteralDTO>();
	private ValueSetDTO fResult;

	public ValueSetUpdaterJob(String name, IProjectAreaHandle projectArea, String attributeId, String filter) {
		super(name);
		fProjectArea = projectArea;
		fAttributeId = attributeId;
		// A null filter is stored as empty, so the request never gets null.
		fFilterString = filter == null ? "" : filter; //$NON-NLS-1$
		// A system job does not show in the progress views.
		setSystem(true);
	}

	/** The working copy whose work item the value set is computed for, or null. */
	protected abstract WorkItemWorkingCopy getWorkingCopy();

	/** Shows the literals; called on the UI thread. */
	protected abstract void setValueSet(List<LiteralDTO> literals);

	/** Reports a failed request; may be called off the UI thread. */
	protected abstract void onError(StatusResultDTO result);

	public void setFilter(String filter) {
		fFilterString = filter == null ? "" : filter; //$NON-NLS-1$
	}

	public void scheduleJob() {
		cancel();
		schedule();
	}

	public void scheduleDelayed() {
		cancel();
		// Canceling restarts the delay, so only the last of quick calls runs.
		schedule(DELAY);
	}

	@Override
	public IStatus runInBackground(IProgressMonitor monitor) {
		// Cleared first, so that after an exception runInUI finds null and keeps the shown list.
		fResult = null;
		ITeamRepository repository = (ITeamRepository) fProjectArea.getOrigin();
		IValueSetClient client = (IValueSetClient) repository.getClientLibrary(IValueSetClient.class);
		WorkItemWorkingCopy workingCopy = getWorkingCopy();
		try {
			// The filter is read once here; setFilter during a run takes effect on the next run.
			fResult = client.getFilteredValueSet(workingCopy == null ? null : workingCopy.getWorkItem(), fProjectArea, fAttributeId, fFilterString, monitor);
		} catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages2.ValueSetUpdaterJob_ERROR_RETRIEVING_VALUES, e); //$NON-NLS-1$
		}
		// The service reports some failures in the result status rather than by exception. onError
		// then runs on this background thread.
		if (fResult.getStatus().getSeverity() == IStatus.ERROR) {
			onError(fResult.getStatus());
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus runInUI(IProgressMonitor monitor) {
		if (fResult != null) {
			// fValueSet then always holds the literals of the last result shown.
			fValueSet = fResult.getValueSet();
			setValueSet(fValueSet);
		}
		return Status.OK_STATUS;
	}
}
