// Stand-in for the team platform's team form part site (not served by any registry): only what this plug-in calls.
package com.ibm.team.ui.editor;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;

/** What a team form part gets from its host. */
public interface ITeamFormPartSite {

    /** The id of the workbench part that hosts the form part, or null. */
    String getId();

    /** Registers the context menu with the hosting workbench part, so contributions can add to it. */
    void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider);

    /** The toolkit of the form that shows the part. */
    org.eclipse.ui.forms.widgets.FormToolkit getToolkit();

    /** The workbench page that shows the part, or the active page. */
    org.eclipse.ui.IWorkbenchPage getWorkbenchPage();

    /** What the workbench part that hosts the part offers for the type (for example the editor's managers), or null. */
    Object getAdapter(Class<?> adapter);

    /** Moves the focus on from the part to the next control of the form. */
    void passFocus(TeamFormPart part);

    /** Makes the provider the selection provider of the hosting part while the control has the focus. */
    void registerSelectionProvider(ISelectionProvider provider, org.eclipse.swt.widgets.Control control);


    /** The id of the hosting workbench part, which a part's context menu ids start with. */
    default String getId(TeamFormPart part) {
        return getId();
    }
}
