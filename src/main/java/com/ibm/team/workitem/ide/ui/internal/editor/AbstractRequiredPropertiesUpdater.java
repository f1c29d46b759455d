package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.RequiredProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;

/**
 * An updating job that keeps track of a list of required attributes when different
 * work item working copies are used.
 */
public abstract class AbstractRequiredPropertiesUpdater extends UIUpdaterJob {

	/**
	 * The list of required properties.
	 */
	private List<String> fRequiredProperties = Collections.emptyList();
	
	/**
	 * Holds Runnable instances only, since runInUI casts each entry to Runnable before running it.
	 */
	private ListenerList fListeners = new ListenerList();
	
	/**
	 * Create the updating job.
	 * @param name The name of the updater.
	 */
	protected AbstractRequiredPropertiesUpdater(String name) {
		super(name);
	}

	@Override
	public IStatus runInBackground(IProgressMonitor monitor) {
		// With no working copy the list is reset to empty rather than left from an earlier working
		// copy, so callers never see stale requirements.
		if (getWorkingCopy() == null) {
			fRequiredProperties = Collections.emptyList();
			return Status.OK_STATUS;
		}
		try {
			// The work item's origin is cast to ITeamRepository, so this path assumes the item
			// came from a team repository.
			ITeamRepository repository = (ITeamRepository)getWorkingCopy().getWorkItem().getOrigin();
			IAuditableClient client = (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
			// The list is replaced as a whole rather than mutated, so a reader in another thread
			// sees either the old list or the new one.
			fRequiredProperties = Arrays.asList(RequiredProperties.findRequiredProperties(client, getWorkingCopy().getWorkItem(), monitor));
			return Status.OK_STATUS;
		} catch (TeamRepositoryException x) {
			// On failure the previous required properties are kept unchanged and the error is
			// reported through the job status.
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", 4, Messages.AbstractRequiredPropertiesUpdater_EXCEPTION_RETRIEVING_REQUIRED_PROPERTIES, x); //$NON-NLS-1$
		}
	}

	/**
	 * Gets a reference to the working copy that the logic must process.
	 * @return The working copy that needs to be processed
	 */
	protected abstract WorkItemWorkingCopy getWorkingCopy();

	@Override
	public IStatus runInUI(IProgressMonitor monitor) {
		// Listeners run on the UI thread after the background step has stored the new list, so
		// they can read getRequiredProperties directly.
		for (Object l : fListeners.getListeners()) {
			((Runnable)l).run();
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Adds a listener to mark the runnable to be called when the logic completes in the UI thread and
	 * requirements have been updated.
	 * @param listener The listener to be added.
	 */
	public void addListener(Runnable listener) {
		fListeners.add(listener);
	}
	
	/**
	 * Removes a listener
	 * @param listener The listener to be removed.
	 */
	public void removeListener(Runnable listener) {
		fListeners.remove(listener);
	}
	
	/**
	 * Gets the current required properties for the working copy under consideration.
	 */
	public String[] getRequiredProperties() {
		// Returns a fresh array each call, so callers can change it without touching the stored
		// list; an empty list gives a zero-length array.
		return fRequiredProperties.toArray(new String[fRequiredProperties.size()]);
	}
	
	/**
	 * Logical method to check if the property is required.  Exists only for convenience.
	 * @param propertyId The property ID to check for required status
	 * @return <code>true</code> if the property id represents a property that is required for the saved state of the
	 * work item
	 */
	public boolean isRequiredProperty(String propertyId) {
		// A null or unknown id simply gives false.
		return fRequiredProperties.contains(propertyId);
	}
}
