// Stand-in for the team platform's template evaluation result (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class TemplateEvaluationResult {

	// Stand-in: the text a template gave, and the errors found on the way.
	private final String fString;
	private final java.util.List<TemplateErrorInfo> fErrors;

	public TemplateEvaluationResult(String string, java.util.List<TemplateErrorInfo> errors) {
		fString = string;
		fErrors = errors;
	}

	public String getString() {
		return fString;
	}

	public java.util.List<TemplateErrorInfo> getErrors() {
		return fErrors;
	}
}
