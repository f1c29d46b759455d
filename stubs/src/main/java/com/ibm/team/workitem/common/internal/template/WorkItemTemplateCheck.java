// Stand-in for the team platform's work item template check (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.template;

public class WorkItemTemplateCheck {
}
