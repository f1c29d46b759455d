// Stand-in for the team platform's access restriction selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.internal.TeamRepository;

/** Lets the user choose who may read an item: the project area or one of its team areas. */
public class AccessRestrictionSelectionDialog extends ElementListSelectionDialog {

    /** The chosen access context: a project area or team area. */
    public static class AccessContext extends com.ibm.team.workitem.client.internal.util.ResolvedAccessContext {
        private final Object fElement;

        AccessContext(Object element) {
            super(element);
            fElement = element;
        }

        public Object getElement() {
            return fElement;
        }
    }

    public AccessRestrictionSelectionDialog(Shell parentShell, IProjectAreaHandle projectArea) {
        super(parentShell, new LabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof IProcessArea ? ((IProcessArea) element).getName() : super.getText(element);
            }
        });
        List<Object> areas = new ArrayList<Object>();
        TeamRepository repository = (TeamRepository) projectArea.getOrigin();
        areas.add(repository.store().current(projectArea.getItemId()));
        for (Object o : repository.store().all(ITeamArea.ITEM_TYPE))
            if (projectArea.sameItemId(((ITeamArea) o).getProjectArea()))
                areas.add(o);
        setElements(areas.toArray());
        setMultipleSelection(false);
    }

    /** The chosen context, or null. */
    public AccessContext getAccessContext() {
        Object element = getFirstResult();
        return element == null ? null : new AccessContext(element);
    }

    /** The dialog for the project area of the work item. */
    public AccessRestrictionSelectionDialog(Shell parentShell, com.ibm.team.workitem.common.model.IWorkItem workItem) {
        this(parentShell, workItem.getProjectArea());
    }
}
