// Stand-in for the team platform's editor presentation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.presentations;

public class EditorPresentation {

	// Stand-in: the editor presentation of a work item: the id of its editor (the layout), the
	// presentations by element id (editor -> tabs, tab -> sections, section -> presentations) and
	// the layout of each tab.
	private final String fPresentationId;
	private final java.util.Map<String, java.util.List<AbstractPresentationDescriptor>> fPresentations;
	private final java.util.Map<String, String> fTabLayouts;

	public EditorPresentation(String presentationId, java.util.Map<String, java.util.List<AbstractPresentationDescriptor>> presentations, java.util.Map<String, String> tabLayouts) {
		fPresentationId = presentationId;
		fPresentations = presentations;
		fTabLayouts = tabLayouts;
	}

	public String getPresentationId() {
		return fPresentationId;
	}

	/** The id of the editor element whose tabs the editor shows. */
	public String getEditorLayout() {
		return fPresentationId;
	}

	public java.util.Map<String, java.util.List<AbstractPresentationDescriptor>> getPresentationsMap() {
		return fPresentations;
	}

	public java.util.Map<String, String> getTabLayouts() {
		return fTabLayouts;
	}
}
