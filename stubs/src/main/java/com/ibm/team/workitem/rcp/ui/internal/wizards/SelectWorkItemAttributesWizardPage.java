// Stand-in for the team platform's select work item attributes wizard page (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SelectWorkItemAttributesWizardPage extends WizardPage {

    protected SelectWorkItemAttributesWizardPage(String pageName) {
        super(pageName);
    }

    @Override
    public void createControl(Composite parent) {
        setControl(new Composite(parent, SWT.NONE));
    }
}
