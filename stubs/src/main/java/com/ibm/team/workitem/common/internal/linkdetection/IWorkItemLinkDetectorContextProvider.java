// Stand-in for the team platform's work item link detector context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

/** A link detection context that knows the project area the text belongs to. */
public interface IWorkItemLinkDetectorContextProvider {

    com.ibm.team.process.common.IProjectAreaHandle getProjectArea();
}
