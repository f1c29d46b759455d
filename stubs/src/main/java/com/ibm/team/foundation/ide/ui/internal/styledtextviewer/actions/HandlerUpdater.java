// Stand-in for the team platform's handler updater (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public class HandlerUpdater {

	// The actions that handle commands for a control, and those whose enablement follows its selection.
	private final java.util.List<org.eclipse.jface.action.IAction> fActions = new java.util.ArrayList<org.eclipse.jface.action.IAction>();
	private final java.util.List<org.eclipse.ui.texteditor.IUpdate> fSelectionDependent = new java.util.ArrayList<org.eclipse.ui.texteditor.IUpdate>();

	/** Adds an action (by its action definition id) and updates its enablement. */
	public void addAction(org.eclipse.jface.action.IAction action) {
		fActions.add(action);
		if (action instanceof org.eclipse.ui.texteditor.IUpdate)
			((org.eclipse.ui.texteditor.IUpdate) action).update();
	}

	/** Makes the action's enablement follow selection changes. */
	public void updateSelectionChanged(org.eclipse.ui.texteditor.IUpdate action) {
		fSelectionDependent.add(action);
	}
}
