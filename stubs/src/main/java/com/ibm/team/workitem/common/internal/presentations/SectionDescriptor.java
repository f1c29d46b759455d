// Stand-in for the team platform's section descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class SectionDescriptor extends com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor {

	// Stand-in: a section of a tab (element id = section id), placed in a slot of the tab's layout.
	private String fTitle;
	private String fSlot;

	public SectionDescriptor(String sectionId, String title, String slot, java.util.Map<String, String> properties) {
		super(sectionId, properties);
		fTitle = title;
		fSlot = slot;
	}

	public String getTitle() {
		return fTitle;
	}

	public void setTitle(String title) {
		fTitle = title;
	}

	public String getSlot() {
		return fSlot;
	}

	public void setSlot(String slot) {
		fSlot = slot;
	}

	/** Whether the section is shown expanded (property "expanded", true when not given). */
	public boolean isExpanded() {
		String expanded = getProperties().get("expanded"); //$NON-NLS-1$
		return expanded == null || Boolean.parseBoolean(expanded);
	}
}
