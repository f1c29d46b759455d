package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Loads the value set of a list-valued work item attribute (the values of its value set
 * provider, or those the fallback provider finds for the attribute's enumeration) into a decorated list and
 * selects the attribute's current value there.
 */
public class DecoratedListUpdaterJob extends UIUpdaterJob {

	private final DecoratedList fList;
	private final String fAttributeId;
	private final String fValueSetProviderId;
	/** The value set loaded by the last run. */
	protected Object[] fValueSet = new Object[0];
	private Object fValue;

	public DecoratedListUpdaterJob(String name, DecoratedList list, String attributeId, String enumerationId, String valueSetProviderId) {
		super(name);
		fList = list;
		fAttributeId = attributeId;
		fValueSetProviderId = valueSetProviderId;
		// A system job does not show in the progress views.
		setSystem(true);
	}

	/** The working copy whose attribute is shown; null loads nothing. */
	protected WorkItemWorkingCopy getWorkingCopy() {
		// Returns null by default, so every run cancels until a subclass supplies a working copy.
		return null;
	}

	/** The value to select for the attribute's stored value. */
	protected Object resolve(Object value, IProgressMonitor monitor) throws TeamRepositoryException {
		// Returns the stored value by default; override to map it to an element of the value set.
		return value;
	}

	/** Loads now. */
	public void scheduleJob() {
		// Canceling first drops a pending run, so only this one goes ahead.
		cancel();
		schedule();
	}

	/** Loads a little later; a new call before the load starts postpones it. */
	public void scheduleDefered() {
		cancel();
		// The delay in milliseconds restarts on each call, so a quick series of calls loads once.
		schedule(500);
	}

	@Override
	public IStatus runInBackground(IProgressMonitor monitor) {
		WorkItemWorkingCopy workingCopy = getWorkingCopy();
		if (workingCopy == null) {
			return Status.CANCEL_STATUS;
		}
		try {
			// Runs off the UI thread. Both results are kept in fields for runInUI.
			fValueSet = DecoratedComboUpdaterJob.computeValueSet(workingCopy.getWorkItem(), fAttributeId, fValueSetProviderId, monitor).getValueSet();
			IWorkItemClient workItemClient = (IWorkItemClient) workingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
			IAttribute attribute = workItemClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), fAttributeId, monitor);
			// An attribute that is not found selects nothing.
			fValue = attribute == null ? null : resolve(workingCopy.getWorkItem().getValue(attribute), monitor);
		} catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", getName(), e); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus runInUI(IProgressMonitor monitor) {
		// The editor may be closed while loading; a disposed table is left alone.
		if (fList.getDecoratedControl().isDisposed()) {
			return Status.CANCEL_STATUS;
		}
		// The value set goes first. setValueSet keeps only old selections that are still present,
		// so setting the value first could lose it.
		fList.setValueSet(fValueSet);
		fList.setValue(fValue);
		return Status.OK_STATUS;
	}
}
