// Stand-in for the team platform's styled editing action (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public abstract class StyledEditingAction extends org.eclipse.jface.action.Action {
}
