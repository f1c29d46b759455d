// Stand-in for the team platform's team form layouts (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import com.ibm.team.ui.internal.editor.TeamFormData;
import com.ibm.team.ui.internal.editor.TeamFormLayout;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TeamFormLayouts {

    /** Lays the container out with the configuration. */
    public static ITeamFormLayout createLayout(Composite container, ITeamFormConfiguration configuration) {
        return new TeamFormLayout(container, configuration);
    }

    /** The team form layout of the container, or null. */
    public static ITeamFormLayout getLayout(Composite container) {
        return (ITeamFormLayout) container.getData(TeamFormLayout.KEY);
    }

    public static ITeamFormData getLayoutData(Control control) {
        return TeamFormData.getLayoutData(control);
    }

    public static void setLayoutData(Control control, ITeamFormData data) {
        TeamFormData.setLayoutData(control, data);
    }
}
