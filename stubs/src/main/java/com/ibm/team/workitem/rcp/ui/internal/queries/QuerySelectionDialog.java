// Stand-in for the team platform's query selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.queries;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class QuerySelectionDialog extends SelectionDialog {

    protected QuerySelectionDialog(Shell parentShell) {
        super(parentShell);
    }

    // Stand-in: lets the user pick saved queries of the project areas.
    private boolean fSingle;
    private java.util.List<com.ibm.team.process.common.IProjectAreaHandle> fProjectAreas = new java.util.ArrayList<com.ibm.team.process.common.IProjectAreaHandle>();
    private team.platform.stubs.internal.ui.ItemList fList;

    /** singleSelection: whether only one query can be picked. */
    public QuerySelectionDialog(Shell parentShell, boolean singleSelection) {
        super(parentShell);
        fSingle = singleSelection;
        setTitle("Select Queries"); //$NON-NLS-1$
        setMessage("Select the queries:"); //$NON-NLS-1$
    }

    /** The project areas whose queries are offered. */
    public void configureProjectAreas(java.util.List<com.ibm.team.process.common.IProjectAreaHandle> projectAreas) {
        fProjectAreas = new java.util.ArrayList<com.ibm.team.process.common.IProjectAreaHandle>(projectAreas);
    }

    @Override
    protected org.eclipse.swt.widgets.Control createDialogArea(org.eclipse.swt.widgets.Composite parent) {
        org.eclipse.swt.widgets.Composite area = (org.eclipse.swt.widgets.Composite) super.createDialogArea(parent);
        createMessageArea(area);
        java.util.List<com.ibm.team.workitem.common.query.IQueryDescriptor> queries = new java.util.ArrayList<com.ibm.team.workitem.common.query.IQueryDescriptor>();
        for (com.ibm.team.process.common.IProjectAreaHandle projectArea : fProjectAreas) {
            com.ibm.team.repository.client.internal.TeamRepository repository = (com.ibm.team.repository.client.internal.TeamRepository) projectArea.getOrigin();
            for (Object o : repository.store().all(com.ibm.team.workitem.common.query.IQueryDescriptor.ITEM_TYPE)) {
                com.ibm.team.workitem.common.query.IQueryDescriptor query = (com.ibm.team.workitem.common.query.IQueryDescriptor) o;
                if (query.getProjectArea() != null && query.getProjectArea().sameItemId(projectArea))
                    queries.add(query);
            }
        }
        fList = new team.platform.stubs.internal.ui.ItemList(area, queries, new org.eclipse.jface.viewers.LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((com.ibm.team.workitem.common.query.IQueryDescriptor) element).getName();
            }
        }, !fSingle, java.util.Collections.<org.eclipse.jface.viewers.ViewerFilter> emptyList(), this::okPressed);
        return area;
    }

    @Override
    protected void okPressed() {
        setResult(java.util.Arrays.asList(fList.getSelection()));
        super.okPressed();
    }

    /** The handles of the chosen queries, empty when none. */
    public java.util.List<com.ibm.team.workitem.common.query.IQueryDescriptorHandle> getSelectedQueries() {
        java.util.List<com.ibm.team.workitem.common.query.IQueryDescriptorHandle> handles = new java.util.ArrayList<com.ibm.team.workitem.common.query.IQueryDescriptorHandle>();
        Object[] result = getResult();
        if (result != null)
            for (Object o : result)
                handles.add((com.ibm.team.workitem.common.query.IQueryDescriptorHandle) ((com.ibm.team.workitem.common.query.IQueryDescriptor) o).getItemHandle());
        return handles;
    }
}
