// Stand-in for the team platform's project link list label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors;

public class ProjectLinkListLabelProvider extends org.eclipse.jface.viewers.LabelProvider {

	/** The label of a project link type: its id, as the stand-in declares no names for them. */
	public static String getLinkTypeLabel(String linkTypeId) {
		return linkTypeId;
	}
}
