// Stand-in for the team platform's work item listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IWorkItemListener {
}
