// Stand-in for the team platform's work item type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import java.net.URL;

public interface IWorkItemType {

	String getIdentifier();

	String getDisplayName();

	/** The id of the type category (several types can share a category and its workflow). */
	String getCategory();

	URL getIconURL();

	URL getDimmedIconURL();

	boolean isArchived();

	IProjectAreaHandle getProjectArea();
}
