// Stand-in for the team platform's light weight work item creation dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.Dialog;

public class LightWeightWorkItemCreationDialog extends Dialog {

    protected LightWeightWorkItemCreationDialog(Shell parentShell) {
        super(parentShell);
    }

    /*
     * Shows the creation form that the context adapts to (ILightWeightWorkItemCreator); OK saves the
     * new work item and is enabled while the form's values are valid.
     */
    private LightweightWorkItemCreationContext fContext;
    private ILightWeightWorkItemCreator fCreator;

    public LightWeightWorkItemCreationDialog(Shell parentShell, LightweightWorkItemCreationContext context) {
        super(parentShell);
        fContext = context;
        setShellStyle(getShellStyle() | org.eclipse.swt.SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("New Work Item"); //$NON-NLS-1$
    }

    @Override
    public int open() {
        fCreator = org.eclipse.core.runtime.Platform.getAdapterManager().getAdapter(fContext, ILightWeightWorkItemCreator.class);
        if (fCreator == null)
            return CANCEL;
        org.eclipse.core.runtime.IStatus status = fCreator.init(fContext, new org.eclipse.core.runtime.NullProgressMonitor());
        if (status.getSeverity() == org.eclipse.core.runtime.IStatus.ERROR || status.getSeverity() == org.eclipse.core.runtime.IStatus.CANCEL)
            return CANCEL;
        return super.open();
    }

    @Override
    protected org.eclipse.swt.widgets.Control createDialogArea(org.eclipse.swt.widgets.Composite parent) {
        org.eclipse.swt.widgets.Composite area = (org.eclipse.swt.widgets.Composite) super.createDialogArea(parent);
        fCreator.setValidationListener(status -> {
            if (getButton(OK) != null && !getButton(OK).isDisposed())
                getButton(OK).setEnabled(status.isOK());
        });
        org.eclipse.swt.widgets.Control content = fCreator.createContent(area);
        org.eclipse.swt.layout.GridData data = new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_BOTH);
        data.widthHint = 500;
        data.heightHint = 400;
        content.setLayoutData(data);
        return area;
    }

    @Override
    protected void okPressed() {
        // the form's save waits for UI jobs: it runs off the UI thread while the dialog's events go on
        final org.eclipse.core.runtime.IStatus[] saved = { org.eclipse.core.runtime.Status.CANCEL_STATUS };
        try {
            new org.eclipse.jface.dialogs.ProgressMonitorDialog(getShell()).run(true, false, monitor -> saved[0] = fCreator.save(monitor));
        } catch (java.lang.reflect.InvocationTargetException | InterruptedException e) {
            saved[0] = new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "team.platform.stubs", e.getMessage(), e); //$NON-NLS-1$
        }
        org.eclipse.core.runtime.IStatus status = saved[0];
        if (status.isOK())
            super.okPressed();
        else
            org.eclipse.jface.dialogs.ErrorDialog.openError(getShell(), "New Work Item", null, status); //$NON-NLS-1$
    }

    /** The new work item, after OK. */
    public com.ibm.team.workitem.common.model.IWorkItemHandle getCreatedWorkItem() {
        return fCreator.getCreatedWorkItem();
    }
}
