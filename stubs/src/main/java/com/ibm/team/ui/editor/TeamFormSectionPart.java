// Stand-in for the team platform's team form section part (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

public class TeamFormSectionPart extends com.ibm.team.ui.editor.TeamFormPart {
}
