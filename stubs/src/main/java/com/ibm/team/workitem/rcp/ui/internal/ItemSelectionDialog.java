// Stand-in for the team platform's item selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import team.platform.stubs.internal.ui.ItemList;

public class ItemSelectionDialog extends SelectionDialog {

    protected ItemSelectionDialog(Shell parentShell) {
        super(parentShell);
    }

    /* A list of items to choose one from (categories or iterations of a project area). */
    private List<?> fItems = Collections.emptyList();
    private ILabelProvider fLabels;
    private ItemList fList;

    private ItemSelectionDialog(Shell parentShell, String title, List<?> items, ILabelProvider labels, Object initial) {
        super(parentShell);
        setTitle(title);
        setMessage(title + ":"); //$NON-NLS-1$
        fItems = items;
        fLabels = labels;
        if (initial != null)
            setInitialSelections(initial);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        createMessageArea(area);
        fList = new ItemList(area, fItems, fLabels, false, Collections.<ViewerFilter> emptyList(), this::okPressed);
        List<Object> initial = new ArrayList<Object>();
        for (Object item : fItems)
            for (Object o : getInitialElementSelections())
                if (((IItemHandle) item).sameItemId((IItemHandle) o))
                    initial.add(item);
        fList.select(initial);
        return area;
    }

    @Override
    protected void okPressed() {
        setResult(Arrays.asList(fList.getSelection()));
        super.okPressed();
    }

    private Object choose() {
        if (open() != Window.OK)
            throw new OperationCanceledException();
        Object[] result = getResult();
        return result == null || result.length == 0 ? null : result[0];
    }

    /**
     * Lets the user choose a category (not archived) of the project area, labelled by its path;
     * with showUnassigned the "Unassigned" root category is offered too. Refused when cancelled.
     */
    public static ICategory getCategory(Shell shell, IProjectAreaHandle projectArea, IWorkItem workItem, ICategory initial, boolean showUnassigned) {
        TeamRepository repository = (TeamRepository) projectArea.getOrigin();
        List<ICategory> categories = new ArrayList<ICategory>();
        for (Object o : repository.store().all(ICategory.ITEM_TYPE)) {
            ICategory category = (ICategory) o;
            if (projectArea.sameItemId(category.getProjectArea()) && !category.isArchived() && (showUnassigned || !category.isUnassigned()))
                categories.add(category);
        }
        final LabelProvider labels = new LabelProvider() {
            @Override
            public String getText(Object element) {
                ICategory category = (ICategory) element;
                String path = category.getCategoryId().getInternalRepresentation();
                return category.isUnassigned() ? category.getName() : path.substring(1, path.length() - 1);
            }
        };
        categories.sort((a, b) -> labels.getText(a).compareToIgnoreCase(labels.getText(b)));
        return (ICategory) new ItemSelectionDialog(shell, "Select Category", categories, labels, initial).choose(); //$NON-NLS-1$
    }

    /**
     * Lets the user choose an iteration (not archived) of the project area's timelines, labelled
     * "timeline / iteration / ..."; refused when cancelled.
     */
    public static IIteration getIteration(Shell shell, IProjectAreaHandle projectArea, IWorkItem workItem, IIteration initial) {
        final TeamRepository repository = (TeamRepository) projectArea.getOrigin();
        List<IIteration> iterations = new ArrayList<IIteration>();
        for (Object o : repository.store().all(IIteration.ITEM_TYPE)) {
            IIteration iteration = (IIteration) o;
            IDevelopmentLine line = (IDevelopmentLine) repository.store().current(iteration.getDevelopmentLine().getItemId());
            if (line != null && projectArea.sameItemId(line.getProjectArea()) && !iteration.isArchived())
                iterations.add(iteration);
        }
        final LabelProvider labels = new LabelProvider() {
            @Override
            public String getText(Object element) {
                IIteration iteration = (IIteration) element;
                String label = iteration.getLabel();
                for (IIteration p = iteration; p.getParent() != null;) {
                    p = (IIteration) repository.store().current(p.getParent().getItemId());
                    label = p.getLabel() + " / " + label; //$NON-NLS-1$
                }
                IDevelopmentLine line = (IDevelopmentLine) repository.store().current(iteration.getDevelopmentLine().getItemId());
                return line.getLabel() + " / " + label; //$NON-NLS-1$
            }
        };
        iterations.sort((a, b) -> labels.getText(a).compareToIgnoreCase(labels.getText(b)));
        return (IIteration) new ItemSelectionDialog(shell, "Select Iteration", iterations, labels, initial).choose(); //$NON-NLS-1$
    }
}
