// Stand-in for the team platform's new work item wizard context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.List;

/** What the pages of a new work item wizard choose: the project area and the work item type. */
public interface INewWorkItemWizardContext {

	IProjectAreaHandle getProjectArea();

	void setProjectArea(IProjectAreaHandle projectArea);

	List<IProjectAreaHandle> getAvailableProjectAreas();

	IWorkItemType getType();

	/** The id of the chosen (or remembered) type; may be set while getType() is still null. */
	String getTypeId();

	void setType(IWorkItemType type);
}
