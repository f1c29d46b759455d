// Stand-in for the team platform's tab descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class TabDescriptor extends com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor {

	// Stand-in: a tab of an editor presentation (element id = tab id).
	private String fTitle;

	public TabDescriptor(String tabId, String title, java.util.Map<String, String> properties) {
		super(tabId, properties);
		fTitle = title;
	}

	public String getTitle() {
		return fTitle;
	}

	public void setTitle(String title) {
		fTitle = title;
	}
}
