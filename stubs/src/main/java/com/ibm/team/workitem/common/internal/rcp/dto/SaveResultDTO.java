// Stand-in for the team platform's save result dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.rcp.dto;

public class SaveResultDTO {

	// Stand-in: the outcome of saving one item.
	private final org.eclipse.core.runtime.IStatus fStatus;

	public SaveResultDTO(org.eclipse.core.runtime.IStatus status) {
		fStatus = status;
	}

	public org.eclipse.core.runtime.IStatus getStatus() {
		return fStatus;
	}
}
