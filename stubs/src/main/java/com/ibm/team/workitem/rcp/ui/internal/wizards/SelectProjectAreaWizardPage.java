// Stand-in for the team platform's select project area wizard page (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Chooses the project area of the new work item among the context's available ones. */
public class SelectProjectAreaWizardPage extends WizardPage {

    private INewWorkItemWizardContext fContext;

    protected SelectProjectAreaWizardPage(String pageName) {
        super(pageName);
    }

    public SelectProjectAreaWizardPage(INewWorkItemWizardContext context) {
        super("selectProjectArea"); //$NON-NLS-1$
        fContext = context;
        setTitle("Project Area"); //$NON-NLS-1$
        setDescription("Select the project area of the new work item."); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        setControl(composite);
        if (fContext == null)
            return;
        new Label(composite, SWT.NONE).setText("Project area:"); //$NON-NLS-1$
        final Combo combo = new Combo(composite, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final List<IProjectAreaHandle> areas = fContext.getAvailableProjectAreas();
        for (IProjectAreaHandle area : areas) {
            combo.add(area instanceof IProcessArea ? ((IProcessArea) area).getName() : String.valueOf(area));
            if (fContext.getProjectArea() != null && area.sameItemId(fContext.getProjectArea()))
                combo.select(combo.getItemCount() - 1);
        }
        combo.addListener(SWT.Selection, e -> {
            if (combo.getSelectionIndex() >= 0)
                fContext.setProjectArea(areas.get(combo.getSelectionIndex()));
            setPageComplete(fContext.getProjectArea() != null);
        });
        setPageComplete(fContext.getProjectArea() != null);
    }
}
