// Stand-in for the team platform's process area selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.internal.TeamRepository;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import team.platform.stubs.internal.ui.ItemList;

public class ProcessAreaSelectionDialog extends SelectionDialog {

    protected ProcessAreaSelectionDialog(Shell parentShell) {
        super(parentShell);
    }

    /* Lets the user pick project and team areas (or team areas only) of a repository, labelled "project" and "project / team". */
    private boolean fTeamAreasOnly;
    private Object fInput;
    private final List<ViewerFilter> fFilters = new ArrayList<ViewerFilter>();
    private boolean fAllowArchived;
    private boolean fMultiple;
    private boolean fDoubleClickSelects;
    private ItemList fList;

    public ProcessAreaSelectionDialog(Shell parentShell, boolean teamAreasOnly) {
        super(parentShell);
        fTeamAreasOnly = teamAreasOnly;
        setTitle(teamAreasOnly ? "Select Team Area" : "Select Project or Team Area"); //$NON-NLS-1$ //$NON-NLS-2$
        setMessage("Select:"); //$NON-NLS-1$
    }

    /** The repository whose areas are offered. */
    public void setInput(Object repository) {
        fInput = repository;
    }

    public void addFilter(ViewerFilter filter) {
        fFilters.add(filter);
    }

    public void setAllowArchivedAreas(boolean allow) {
        fAllowArchived = allow;
    }

    public void setAllowMultiple(boolean multiple) {
        fMultiple = multiple;
    }

    public void setDoubleClickSelects(boolean doubleClickSelects) {
        fDoubleClickSelects = doubleClickSelects;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        createMessageArea(area);
        List<IProcessArea> areas = new ArrayList<IProcessArea>();
        if (fInput instanceof TeamRepository) {
            TeamRepository repository = (TeamRepository) fInput;
            if (!fTeamAreasOnly)
                areas.addAll(repository.store().<IProcessArea> all(IProjectArea.ITEM_TYPE));
            areas.addAll(repository.store().<IProcessArea> all(ITeamArea.ITEM_TYPE));
        }
        if (!fAllowArchived)
            areas.removeIf(IProcessArea::isArchived);
        final LabelProvider labels = new LabelProvider() {
            @Override
            public String getText(Object element) {
                IProcessArea area = (IProcessArea) element;
                if (area instanceof IProjectArea)
                    return area.getName();
                IProcessArea project = (IProcessArea) ((TeamRepository) fInput).store().current(area.getProjectArea().getItemId());
                return (project == null ? "" : project.getName() + " / ") + area.getName(); //$NON-NLS-1$ //$NON-NLS-2$
            }
        };
        areas.sort((a, b) -> labels.getText(a).compareToIgnoreCase(labels.getText(b)));
        fList = new ItemList(area, areas, labels, fMultiple, fFilters, fDoubleClickSelects ? this::okPressed : null);
        if (getInitialElementSelections() != null) {
            List<Object> initial = new ArrayList<Object>();
            for (IProcessArea a : areas)
                for (Object o : getInitialElementSelections())
                    if (o instanceof com.ibm.team.repository.common.IItemHandle && a.sameItemId((com.ibm.team.repository.common.IItemHandle) o))
                        initial.add(a);
            fList.select(initial);
        }
        return area;
    }

    @Override
    protected void okPressed() {
        setResult(Arrays.asList(fList.getSelection()));
        super.okPressed();
    }

    /** The chosen areas, empty when none. */
    @Override
    public IProcessArea[] getResult() {
        Object[] result = super.getResult();
        if (result == null)
            return new IProcessArea[0];
        return Arrays.asList(result).toArray(new IProcessArea[result.length]);
    }

    public IProcessArea[] getSelectedProcessAreas() {
        return getResult();
    }

    /** The first chosen area, or null. */
    public IProcessArea getSelectedProcessArea() {
        IProcessArea[] result = getResult();
        return result.length == 0 ? null : result[0];
    }
}
