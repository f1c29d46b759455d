// Stand-in for the team platform's project area picker (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

public class ProjectAreaPicker {
    public static class ProjectAreaLabelProvider extends org.eclipse.jface.viewers.LabelProvider {
    }
}
