// Stand-in for the team platform's value set dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.valueset.rcp.dto;

public class ValueSetDTO {

	// Stand-in: the values of a value set request and how the request went.
	private final java.util.List<LiteralDTO> fValueSet;
	private final com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO fStatus;

	public ValueSetDTO(java.util.List<LiteralDTO> valueSet, com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO status) {
		fValueSet = valueSet;
		fStatus = status;
	}

	public java.util.List<LiteralDTO> getValueSet() {
		return fValueSet;
	}

	public com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO getStatus() {
		return fStatus;
	}
}
