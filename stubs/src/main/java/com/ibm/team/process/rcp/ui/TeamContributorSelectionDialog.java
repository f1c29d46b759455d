// Stand-in for the team platform's team contributor selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import team.platform.stubs.internal.ui.ItemList;

public class TeamContributorSelectionDialog extends SelectionDialog {

    protected TeamContributorSelectionDialog(Shell parentShell) {
        super(parentShell);
    }

    /* Lets the user pick users (not archived) of the repository; the filtered ones are not offered. */
    private ITeamRepository fRepository;
    private List<? extends IContributorHandle> fFiltered = Collections.emptyList();
    private boolean fMulti;
    private ItemList fList;

    public TeamContributorSelectionDialog(Shell parentShell, ITeamRepository repository) {
        this(parentShell, repository, Collections.<IContributorHandle> emptyList(), true);
    }

    /** The users among the elements are not offered. */
    public TeamContributorSelectionDialog(Shell parentShell, ITeamRepository repository, java.util.Collection<?> filtered, boolean multi) {
        this(parentShell, repository, contributors(filtered), multi);
    }

    private static List<IContributorHandle> contributors(java.util.Collection<?> elements) {
        List<IContributorHandle> result = new ArrayList<IContributorHandle>();
        for (Object element : elements)
            if (element instanceof IContributorHandle)
                result.add((IContributorHandle) element);
        return result;
    }

    public TeamContributorSelectionDialog(Shell parentShell, ITeamRepository repository, List<? extends IContributorHandle> filtered, boolean multi) {
        super(parentShell);
        fRepository = repository;
        fFiltered = filtered;
        fMulti = multi;
        setTitle("Select Users"); //$NON-NLS-1$
        setMessage("Select the users:"); //$NON-NLS-1$
    }

    public void setShellTitle(String title) {
        setTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        createMessageArea(area);
        List<IContributor> users = new ArrayList<IContributor>();
        for (Object o : ((TeamRepository) fRepository).store().all(IContributor.ITEM_TYPE)) {
            IContributor user = (IContributor) o;
            boolean filtered = user.isArchived();
            for (IContributorHandle handle : fFiltered)
                filtered |= handle.sameItemId(user);
            if (!filtered)
                users.add(user);
        }
        fList = new ItemList(area, users, new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IContributor) element).getName() + " (" + ((IContributor) element).getUserId() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }, fMulti, Collections.<ViewerFilter> emptyList(), this::okPressed);
        return area;
    }

    @Override
    protected void okPressed() {
        setResult(java.util.Arrays.asList(fList.getSelection()));
        super.okPressed();
    }

    /** The chosen users (their current states), empty when none. */
    public IContributorHandle[] getContributorResult() {
        Object[] result = getResult();
        List<IContributorHandle> handles = new ArrayList<IContributorHandle>();
        if (result != null)
            for (Object o : result)
                handles.add((IContributorHandle) o);
        return handles.toArray(new IContributorHandle[handles.size()]);
    }

    /** The first chosen user, or null. */
    public Object getFirstResult() {
        Object[] result = getResult();
        return result == null || result.length == 0 ? null : result[0];
    }
}
