// Stand-in for the team platform's template error info (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class TemplateErrorInfo {

	// Stand-in: one error in a template: its kind, where it is (may be unknown) and what it is.
	private final String fExceptionTypeName;
	private final String fPositionInfo;
	private final String fInfo;

	public TemplateErrorInfo(String exceptionTypeName, String positionInfo, String info) {
		fExceptionTypeName = exceptionTypeName;
		fPositionInfo = positionInfo;
		fInfo = info;
	}

	public String getExceptionTypeName() {
		return fExceptionTypeName;
	}

	public boolean hasPositionInfo() {
		return fPositionInfo != null;
	}

	public String getPositionInfo() {
		return fPositionInfo;
	}

	public String getInfo() {
		return fInfo;
	}
}
