// Stand-in for the team platform's work item link detector context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

/** A hyperlink context that also names the project area of the text (for work item references); subclasses say which. */
public class WorkItemLinkDetectorContextProvider extends com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider implements com.ibm.team.workitem.common.internal.linkdetection.IWorkItemLinkDetectorContextProvider {

    public WorkItemLinkDetectorContextProvider(com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider parent) {
        super(parent);
    }

    public com.ibm.team.process.common.IProjectAreaHandle getProjectArea() {
        return getParent() instanceof com.ibm.team.workitem.common.internal.linkdetection.IWorkItemLinkDetectorContextProvider ? ((com.ibm.team.workitem.common.internal.linkdetection.IWorkItemLinkDetectorContextProvider) getParent()).getProjectArea() : null;
    }
}
