// Stand-in for the team platform's viewer pane action (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public abstract class ViewerPaneAction extends org.eclipse.jface.action.Action {
}
