// Stand-in for the team platform's team form configuration (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import com.ibm.team.ui.internal.editor.TeamFormConfiguration;

/**
 * The columns of a team form layout.
 */
public interface ITeamFormConfiguration {

    /** One row; every control added gets a column of its own. */
    ITeamFormConfiguration EMPTY_CONFIGURATION = new TeamFormConfiguration(true);

    /** Rows of a "label" and a "content" column; "wideContent" spans both. */
    ITeamFormConfiguration LABEL_CONTENT_CONFIGURATION = new TeamFormConfiguration(false);

    /** Whether all controls go into one row. */
    boolean isHorizontal();
}
