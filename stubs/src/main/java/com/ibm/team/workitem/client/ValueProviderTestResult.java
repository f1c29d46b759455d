// Stand-in for the team platform's value provider test result (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public class ValueProviderTestResult {

	// Stand-in: the outcome of a test run of a value provider: what it did (HTML) and the values it gave.
	private final String fLog;
	private final com.ibm.team.workitem.common.internal.valueset.rcp.dto.ValueSetDTO fValueSet;

	public ValueProviderTestResult(String log, com.ibm.team.workitem.common.internal.valueset.rcp.dto.ValueSetDTO valueSet) {
		fLog = log;
		fValueSet = valueSet;
	}

	/** What the provider did, as HTML. */
	public String getLog() {
		return fLog;
	}

	public com.ibm.team.workitem.common.internal.valueset.rcp.dto.ValueSetDTO getValueSet() {
		return fValueSet;
	}
}
