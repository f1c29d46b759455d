// Stand-in for the team platform's lightweight work item creation context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

public class LightweightWorkItemCreationContext {

	/* What a new work item is made in and with: the project area and, when chosen, the work item type. */
	private final com.ibm.team.process.common.IProjectAreaHandle fProjectArea;
	private com.ibm.team.workitem.common.model.IWorkItemType fWorkItemType;

	public LightweightWorkItemCreationContext(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
		fProjectArea = projectArea;
	}

	public com.ibm.team.process.common.IProjectAreaHandle getProjectAreaHandle() {
		return fProjectArea;
	}

	/** The repository of the project area. */
	public com.ibm.team.repository.client.ITeamRepository getTeamRepository() {
		return (com.ibm.team.repository.client.ITeamRepository) fProjectArea.getOrigin();
	}

	public boolean isWorkItemTypeSet() {
		return fWorkItemType != null;
	}

	public com.ibm.team.workitem.common.model.IWorkItemType getWorkItemType() {
		return fWorkItemType;
	}

	public void setWorkItemType(com.ibm.team.workitem.common.model.IWorkItemType workItemType) {
		fWorkItemType = workItemType;
	}

	// The values the new work item starts with, when the caller gives them.
	private String fSummary;
	private boolean fSummarySet;

	public String getSummary() {
		return fSummary;
	}

	public void setSummary(String value) {
		fSummary = value;
		fSummarySet = true;
	}

	public boolean isSummarySet() {
		return fSummarySet;
	}

	private String fDescription;
	private boolean fDescriptionSet;

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String value) {
		fDescription = value;
		fDescriptionSet = true;
	}

	public boolean isDescriptionSet() {
		return fDescriptionSet;
	}

	private com.ibm.team.workitem.common.model.ICategoryHandle fCategory;
	private boolean fCategorySet;

	public com.ibm.team.workitem.common.model.ICategoryHandle getCategory() {
		return fCategory;
	}

	public void setCategory(com.ibm.team.workitem.common.model.ICategoryHandle value) {
		fCategory = value;
		fCategorySet = true;
	}

	public boolean isCategorySet() {
		return fCategorySet;
	}

	private com.ibm.team.workitem.common.model.IDeliverable fFoundIn;
	private boolean fFoundInSet;

	public com.ibm.team.workitem.common.model.IDeliverable getFoundIn() {
		return fFoundIn;
	}

	public void setFoundIn(com.ibm.team.workitem.common.model.IDeliverable value) {
		fFoundIn = value;
		fFoundInSet = true;
	}

	public boolean isFoundInSet() {
		return fFoundInSet;
	}

	private com.ibm.team.workitem.common.model.ILiteral fSeverity;
	private boolean fSeveritySet;

	public com.ibm.team.workitem.common.model.ILiteral getSeverity() {
		return fSeverity;
	}

	public void setSeverity(com.ibm.team.workitem.common.model.ILiteral value) {
		fSeverity = value;
		fSeveritySet = true;
	}

	public boolean isSeveritySet() {
		return fSeveritySet;
	}
}
