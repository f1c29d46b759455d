// Stand-in for the team platform's binding target (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class BindingTarget {

	// Stand-in: a place of the work item UI whose presentation is chosen per work item type
	// (a workitemTypeEditorIdBinding with this target; null = the work item editor itself).
	private final String fTargetId;
	private final String fElementType;
	private final String fDisplayName;
	private final String fToolTipText;

	public BindingTarget(String targetId, String elementType, String displayName, String toolTipText) {
		fTargetId = targetId;
		fElementType = elementType;
		fDisplayName = displayName;
		fToolTipText = toolTipText;
	}

	/** The target attribute of the bindings, null for the editor. */
	public String getTargetId() {
		return fTargetId;
	}

	/** What is bound: "editor", "tab" or "section". */
	public String getElementType() {
		return fElementType;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public String getToolTipText() {
		return fToolTipText;
	}
}
