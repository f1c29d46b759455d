// Stand-in for the team platform's cross-tool link type information (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.links.common.registry.ILinkType;

public class CALMLinkTypeInformation {

	/*
	 * A cross-tool (OSLC) link type: the work item link type, the project link type that connects
	 * the project areas of the two tools, the protocol, and whether the other tool offers a picker.
	 */
	private final ILinkType fItemLinkType;
	private final String fProjectLinkType;
	private final String fProtocolId;
	private final boolean fPicker;

	public CALMLinkTypeInformation(ILinkType itemLinkType, String projectLinkType, String protocolId, boolean picker) {
		fItemLinkType = itemLinkType;
		fProjectLinkType = projectLinkType;
		fProtocolId = protocolId;
		fPicker = picker;
	}

	public ILinkType getItemLinkType() {
		return fItemLinkType;
	}

	public String getItemLinkTypeId() {
		return fItemLinkType.getLinkTypeId();
	}

	public String getProjectLinkType() {
		return fProjectLinkType;
	}

	public String getProtocolId() {
		return fProtocolId;
	}

	public boolean hasPickerServiceDescriptionForTarget() {
		return fPicker;
	}
}
