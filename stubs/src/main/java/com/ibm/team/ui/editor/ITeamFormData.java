// Stand-in for the team platform's team form data (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import com.ibm.team.ui.internal.editor.TeamFormData;

/**
 * How a control sits in a team form layout: whether it grows with the form, its width hint, its
 * offsets (indents that line controls of different kinds up) and whether it is left out. The values
 * are immutable; each setter returns a changed copy.
 */
public interface ITeamFormData {

    ITeamFormData LABEL = new TeamFormData(false, false, true, 0, 1);
    ITeamFormData BUTTON = new TeamFormData(false, false, true, 0, 0);
    ITeamFormData HYPERLINK = new TeamFormData(false, false, true, 0, 1);
    ITeamFormData MULTI_LINE_TEXT = new TeamFormData(true, true, false, 0, 0);
    ITeamFormData BORDERED_LIST = new TeamFormData(true, true, false, 0, 0);
    ITeamFormData SINGLE_LINE_STYLED_TEXT = new TeamFormData(true, false, true, 0, 0);
    ITeamFormData MULTI_LINE_STYLED_TEXT = new TeamFormData(true, true, false, 0, 0);

    /** A copy that is left out of the layout (true) or taken in again (false). */
    ITeamFormData setIgnore(boolean ignore);

    /** A copy with the given preferred width in pixels. */
    ITeamFormData setWidthHint(int widthHint);

    /** A copy indented by the given pixels more. */
    ITeamFormData addOffset(int horizontal, int vertical);

    /** A copy with the larger of its and the other data's offsets. */
    ITeamFormData maxOffset(ITeamFormData other);

    /** A copy with the larger of its and the other data's vertical offset. */
    ITeamFormData maxVertOffset(ITeamFormData other);

    /** Whether the control keeps its preferred height when the form grows. */
    boolean isFixedHeight();
}
