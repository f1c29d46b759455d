// Stand-in for the team platform's multi save result dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.rcp.dto;

public class MultiSaveResultDTO {

	// Stand-in: the outcomes of saving several items; only the failed saves are listed.
	private final java.util.List<SaveResultDTO> fSaveResults = new java.util.ArrayList<SaveResultDTO>();

	/** True when every save succeeded. */
	public boolean isSuccessful() {
		return fSaveResults.isEmpty();
	}

	/** The results of the saves that failed. */
	public java.util.List<SaveResultDTO> getSaveResults() {
		return fSaveResults;
	}
}
