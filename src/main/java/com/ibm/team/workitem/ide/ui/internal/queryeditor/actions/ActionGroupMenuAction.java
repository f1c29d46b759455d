/*
 * Shows an action group's context-menu entries as the drop-down of an action. The action is its
 * own IMenuCreator and holds one MenuManager filled from the group. It hands out that manager's
 * menu when the drop-down opens. Until setActionGroup has been called, getMenu returns null and no
 * menu appears.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionGroup;

public class ActionGroupMenuAction extends Action implements IMenuCreator {
	
	private MenuManager fMenuManager;

	public ActionGroupMenuAction(String text) {
		super(text, Action.AS_DROP_DOWN_MENU);
	}

	@Override
	public void dispose() {
		if (fMenuManager != null) {
			fMenuManager.dispose();
			fMenuManager = null;
		}
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return this;
	}

	public Menu getMenu(Control parent) {
		if (fMenuManager != null) {
			fMenuManager.createContextMenu(parent);
			return fMenuManager.getMenu();
		}
		return null;
	}

	public Menu getMenu(Menu parent) {
		return null;
	}

	/**
	 * Builds the new manager before disposing the old one, so the field never points at a disposed
	 * manager. The group's entries are captured here, and later changes to the group show only
	 * after another call.
	 */
	public void setActionGroup(ActionGroup actionGroup) {
		final MenuManager previous = fMenuManager;
		fMenuManager = createMenu(actionGroup);
		if (previous != null) {
			previous.dispose();
		}
	}

	private MenuManager createMenu(ActionGroup group) {
		final MenuManager menuManager = new MenuManager("#Popup"); //$NON-NLS-1$
		group.fillContextMenu(menuManager);
		return menuManager;
	}

}
