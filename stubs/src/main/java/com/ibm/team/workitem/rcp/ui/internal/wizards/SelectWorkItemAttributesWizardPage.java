// Stand-in for the team platform's select work item attributes wizard page (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Chooses which attributes of the source work item are copied to the new one: the attributes of
 * the source's project area that the new work item's project area also has, without the given ones.
 */
public class SelectWorkItemAttributesWizardPage extends WizardPage {

    private IExtractWorkItemWizardContext fCopyContext;
    private INewWorkItemWizardContext fContext;
    private IWorkItemHandle fSource;
    private List<String> fExcluded;
    private Table fTable;

    protected SelectWorkItemAttributesWizardPage(String pageName) {
        super(pageName);
    }

    /** The shell argument is the shell of the operation the page belongs to; it is not needed here. */
    public SelectWorkItemAttributesWizardPage(IExtractWorkItemWizardContext copyContext, INewWorkItemWizardContext context, IWorkItemHandle source, Object parentShell, List<String> excluded) {
        super("selectWorkItemAttributes"); //$NON-NLS-1$
        fCopyContext = copyContext;
        fContext = context;
        fSource = source;
        fExcluded = excluded;
        setTitle("Attributes"); //$NON-NLS-1$
        setDescription("Select the attributes to copy to the new work item."); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        setControl(composite);
        if (fCopyContext == null)
            return;
        new Label(composite, SWT.NONE).setText("Copy these attributes:"); //$NON-NLS-1$
        fTable = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        fTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fTable.addListener(SWT.Selection, e -> {
            if (e.detail == SWT.CHECK) {
                TableItem item = (TableItem) e.item;
                if (item.getChecked())
                    fCopyContext.addCopyProperty((String) item.getData());
                else
                    fCopyContext.removeCopyProperty((String) item.getData());
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && fTable != null) {
            fTable.removeAll();
            try {
                for (IAttribute attribute : copyable()) {
                    TableItem item = new TableItem(fTable, SWT.NONE);
                    item.setText(attribute.getDisplayName());
                    item.setData(attribute.getIdentifier());
                    item.setChecked(fCopyContext.getCopyProperties().contains(attribute.getIdentifier()));
                }
                setErrorMessage(null);
            } catch (TeamRepositoryException e) {
                setErrorMessage(e.getMessage());
            }
        }
        super.setVisible(visible);
    }

    private List<IAttribute> copyable() throws TeamRepositoryException {
        List<IAttribute> result = new ArrayList<IAttribute>();
        IWorkItemClient client = (IWorkItemClient) ((ITeamRepository) fSource.getOrigin()).getClientLibrary(IWorkItemClient.class);
        IWorkItem source = client.resolveWorkItem(fSource, IWorkItem.FULL_PROFILE, null);
        for (IAttribute attribute : client.findAttributes(source.getProjectArea(), null)) {
            if (fExcluded.contains(attribute.getIdentifier()))
                continue;
            if (fContext.getProjectArea() == null || client.findAttribute(fContext.getProjectArea(), attribute.getIdentifier(), null) != null)
                result.add(attribute);
        }
        return result;
    }
}
