// Stand-in for the team platform's literal dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.valueset.rcp.dto;

public class LiteralDTO {

	// Stand-in: one value of a value set, by id, with its label and icon.
	private String fId;
	private String fLabel;
	private String fIconUrl;

	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	public String getLabel() {
		return fLabel;
	}

	public void setLabel(String label) {
		fLabel = label;
	}

	public String getIconUrl() {
		return fIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		fIconUrl = iconUrl;
	}
}
