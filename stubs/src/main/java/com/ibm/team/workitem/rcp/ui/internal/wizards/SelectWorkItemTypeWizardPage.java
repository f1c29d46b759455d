// Stand-in for the team platform's select work item type wizard page (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Chooses the type of the new work item among the types of the context's project area (the remembered type id preselected). */
public class SelectWorkItemTypeWizardPage extends WizardPage {

    private INewWorkItemWizardContext fContext;
    private org.eclipse.swt.widgets.List fList;
    private List<IWorkItemType> fTypes = new ArrayList<IWorkItemType>();

    protected SelectWorkItemTypeWizardPage(String pageName) {
        super(pageName);
    }

    public SelectWorkItemTypeWizardPage(INewWorkItemWizardContext context) {
        super("selectWorkItemType"); //$NON-NLS-1$
        fContext = context;
        setTitle("Work Item Type"); //$NON-NLS-1$
        setDescription("Select the type of the new work item."); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        setControl(composite);
        if (fContext == null)
            return;
        new Label(composite, SWT.NONE).setText("Type:"); //$NON-NLS-1$
        fList = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        fList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fList.addListener(SWT.Selection, e -> {
            if (fList.getSelectionIndex() >= 0)
                fContext.setType(fTypes.get(fList.getSelectionIndex()));
            setPageComplete(fContext.getType() != null);
        });
    }

    /** The types are read each time the page shows, since the project area may have changed. */
    @Override
    public void setVisible(boolean visible) {
        if (visible && fList != null) {
            fList.removeAll();
            fTypes = new ArrayList<IWorkItemType>();
            try {
                if (fContext.getProjectArea() != null) {
                    IWorkItemClient client = (IWorkItemClient) ((ITeamRepository) fContext.getProjectArea().getOrigin()).getClientLibrary(IWorkItemClient.class);
                    fTypes = client.findWorkItemTypes(fContext.getProjectArea(), null);
                }
                setErrorMessage(null);
            } catch (TeamRepositoryException e) {
                setErrorMessage(e.getMessage());
            }
            for (IWorkItemType type : fTypes) {
                fList.add(type.getDisplayName());
                if (type.getIdentifier().equals(fContext.getTypeId())) {
                    fList.select(fList.getItemCount() - 1);
                    fContext.setType(type);
                }
            }
            setPageComplete(fContext.getType() != null);
        }
        super.setVisible(visible);
    }
}
