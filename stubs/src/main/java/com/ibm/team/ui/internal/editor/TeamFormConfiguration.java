// Stand-in for the team platform's team form configuration (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormConfiguration;

public class TeamFormConfiguration implements ITeamFormConfiguration {

    /** Labels and contents side by side in one row (the editor header). */
    public static final ITeamFormConfiguration HORIZONTAL_LABEL_CONTENT_CONFIGURATION = new TeamFormConfiguration(true);

    private final boolean fHorizontal;

    public TeamFormConfiguration(boolean horizontal) {
        fHorizontal = horizontal;
    }

    public boolean isHorizontal() {
        return fHorizontal;
    }
}
