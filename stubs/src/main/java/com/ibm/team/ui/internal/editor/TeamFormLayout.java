// Stand-in for the team platform's team form layout (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.internal.editor;

public class TeamFormLayout {
}
