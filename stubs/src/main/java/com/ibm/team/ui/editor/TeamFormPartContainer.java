// Stand-in for the team platform's team form part container (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

public abstract class TeamFormPartContainer extends org.eclipse.ui.forms.AbstractFormPart {
}
