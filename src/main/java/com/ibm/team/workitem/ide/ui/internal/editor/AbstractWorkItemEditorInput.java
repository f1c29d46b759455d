package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Common implementation for work item IEditorInputs.
 */
public abstract class AbstractWorkItemEditorInput extends PlatformObject implements IEditorInput {

	/**
	 * Identity of the input; equals and hashCode depend only on this handle's item id.
	 */
	protected IWorkItemHandle fWorkItemHandle;

	protected AbstractWorkItemEditorInput(IWorkItemHandle workItemHandle) {
		fWorkItemHandle = workItemHandle;
	}

	// equals and hashCode are required in order to support reopening the same
	// editor on the same input rather each
	// invocation causing another identical editor input to be opened.
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof AbstractWorkItemEditorInput) {
			AbstractWorkItemEditorInput input = (AbstractWorkItemEditorInput) obj;
			// Equal when both handles name the same item, whatever subclass or handle state, so
			// one editor serves every input for that work item.
			return fWorkItemHandle.sameItemId(input.fWorkItemHandle);
		}
		// Other types fall back to the inherited equality.
		return super.equals(obj);
	}

	public int hashCode() {
		// Must stay in step with equals: same item id, same hash.
		return fWorkItemHandle.getItemId().hashCode();
	}

	/**
	 * Optimistically assume the work item still exists.
	 */
	@Override
	public boolean exists() {
		return true;
	}

	/**
	 * We have no default use for this value yet.
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * Return the IDs and text summary of the work item itself.
	 */
	@Override
	public String getName() {
		ItemProfile profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] { IWorkItem.ID_PROPERTY,
				IWorkItem.SUMMARY_PROPERTY
				});
		IWorkItem workItem = findWorkItem(profile);
		if (workItem != null) {
			return WorkItemTextUtilities.getWorkItemText(workItem);
		}
		return Messages.AbstractWorkItemEditorInput_UNRESOLVED;
	}

	public String getToolTipText() {
		ItemProfile profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] { IWorkItem.ID_PROPERTY,
				IWorkItem.SUMMARY_PROPERTY,
				IWorkItem.CREATION_DATE_PROPERTY,
				IWorkItem.PROJECT_AREA_PROPERTY
				});
		IWorkItem workItem = findWorkItem(profile);
		if (workItem != null) {
			return ProjectAreaPicker.getUnambiguousProjectName(ProjectAreaPicker.getAllConnectedProjectAreas(true), workItem.getProjectArea());
		}
		return Messages.AbstractWorkItemEditorInput_UNRESOLVED;
	}

	private IWorkItem findWorkItem(ItemProfile profile) {
		// The handle's origin must be an ITeamRepository, or this cast throws.
		ITeamRepository teamRepository = (ITeamRepository) fWorkItemHandle.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		// A handle that is already a work item carrying the requested properties needs no lookup.
		if (fWorkItemHandle instanceof IWorkItem && profile.isMatched((IWorkItem) fWorkItemHandle)) {
			return (IWorkItem) fWorkItemHandle;
		}
		// Returns null when nothing is cached that satisfies the profile.
		IWorkItem workItem = (IWorkItem) auditableClient.findCachedAuditable(fWorkItemHandle, profile);
		if (workItem != null) {
			return workItem;
		}

		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		IWorkItemWorkingCopyManager workingCopyManager = workItemClient.getWorkItemWorkingCopyManager();
		boolean connected = workingCopyManager.connectLocal(fWorkItemHandle, profile);
		// Null makes the callers show the unresolved message.
		if (!connected) {
			return null;
		}

		try {
			WorkItemWorkingCopy workingCopy = workingCopyManager.getWorkingCopy(fWorkItemHandle);
			return workingCopy.getWorkItem();
		} finally {
			// Runs even if reading the working copy throws, so the connection made above is always
			// released.
			workingCopyManager.disconnect(fWorkItemHandle);
		}
	}

	/**
	 * There is currently no persistable form of this input.
	 */
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * Releases a reference to the input taken by the editor that shows it; inputs that hold
	 * nothing release nothing.
	 */
	public void release() {
	}

	public IWorkItemHandle getWorkItemHandle() {
		return fWorkItemHandle;
	}
}
