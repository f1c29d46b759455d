// Stand-in for the team platform's simple work item link detector context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

public class SimpleWorkItemLinkDetectorContextProvider {
}
