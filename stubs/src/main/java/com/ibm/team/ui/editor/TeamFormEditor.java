// Stand-in for the team platform's team form editor (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

public abstract class TeamFormEditor extends org.eclipse.ui.forms.editor.SharedHeaderFormEditor {
}
