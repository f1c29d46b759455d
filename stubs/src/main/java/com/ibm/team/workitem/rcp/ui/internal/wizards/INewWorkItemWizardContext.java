// Stand-in for the team platform's new work item wizard context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

public interface INewWorkItemWizardContext {
}
