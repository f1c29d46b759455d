// Stand-in for the team platform's template error info (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class TemplateErrorInfo {
}
