// Stand-in for the team platform's change log dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.rcp.dto;

public class ChangeLogDTO {

	private final java.util.Date fModifiedDate;
	private final com.ibm.team.repository.common.IContributorHandle fModifiedBy;
	private final String fHtmlContent;

	/** One change of a work item: when and by whom, and the changes as HTML. */
	public ChangeLogDTO(java.util.Date modifiedDate, com.ibm.team.repository.common.IContributorHandle modifiedBy, String htmlContent) {
		fModifiedDate = modifiedDate;
		fModifiedBy = modifiedBy;
		fHtmlContent = htmlContent;
	}

	public java.util.Date getModifiedDate() {
		return fModifiedDate;
	}

	public com.ibm.team.repository.common.IContributorHandle getModifiedBy() {
		return fModifiedBy;
	}

	public String getHtmlContent() {
		return fHtmlContent;
	}
}
