// Stand-in for the team platform's context menu helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.viewerutilities;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;

/** Builds the standard groups of a context menu, and its "New" submenu. */
public class ContextMenuHelper {

    public static final String GROUP_NEW = "group.new"; //$NON-NLS-1$
    public static final String GROUP_OPEN = "group.open"; //$NON-NLS-1$
    public static final String GROUP_EDIT = "group.edit"; //$NON-NLS-1$
    public static final String GROUP_PROPERTIES = "group.properties"; //$NON-NLS-1$
    public static final String NEW_MENU_ID = "new"; //$NON-NLS-1$

    public static void buildStandardContextMenuGroups(IMenuManager menu) {
        menu.add(new Separator(GROUP_NEW));
        menu.add(new Separator(GROUP_OPEN));
        menu.add(new Separator(GROUP_EDIT));
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        menu.add(new Separator(GROUP_PROPERTIES));
    }

    /** Adds the "New" submenu (contributions go to its additions group) to the new group of the menu. */
    public static void addNewSubmenu(IMenuManager menu, boolean withSeparator) {
        MenuManager newMenu = new MenuManager("&New", NEW_MENU_ID); //$NON-NLS-1$
        newMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        if (withSeparator) {
            menu.appendToGroup(GROUP_NEW, new Separator());
        }
        menu.appendToGroup(GROUP_NEW, newMenu);
    }
}
