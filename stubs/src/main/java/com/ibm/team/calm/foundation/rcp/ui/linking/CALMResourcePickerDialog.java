// Stand-in for the team platform's cross-tool resource picker dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.rcp.ui.linking;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.Dialog;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import java.util.Collection;
import org.eclipse.ui.IWorkbenchWindow;

public class CALMResourcePickerDialog extends Dialog {

    protected CALMResourcePickerDialog(Shell parentShell) {
        super(parentShell);
    }

    /*
     * Shows the pickers of the service providers. The stand-in's only provider is the project area's
     * own repository: for each OSLC change request type that its process binds to work item types,
     * it offers the item pickers registered under team.platform.stubs.itemPickers (an
     * AbstractItemPickerDialog each), opened with the project area and the OSLC type; what the
     * picker picks (or makes) is the result.
     */
    private Collection<ServiceProvider> fProviders;
    private IProjectAreaHandle fProjectArea;
    private Collection<OSLCReference> fPicked = java.util.Collections.emptyList();

    /** The OSLC change request types that a process binds to work item types (the type binding editor's). */
    private static final String[] OSLC_TYPES = { "defect", "task", "planItem", "requirementChangeRequest" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public CALMResourcePickerDialog(Shell parentShell, IWorkbenchWindow window, CALMLinkTypeInformation linkType, IProjectAreaHandle projectArea, Collection<ServiceProvider> providers, String configurationParameter) {
        super(parentShell);
        fProviders = providers;
        fProjectArea = projectArea;
    }

    @Override
    protected org.eclipse.swt.widgets.Control createDialogArea(org.eclipse.swt.widgets.Composite parent) {
        org.eclipse.swt.widgets.Composite area = (org.eclipse.swt.widgets.Composite) super.createDialogArea(parent);
        java.util.List<String> types = new java.util.ArrayList<String>();
        try {
            com.ibm.team.workitem.common.IWorkItemCommon common = (com.ibm.team.workitem.common.IWorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) fProjectArea.getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class);
            for (String type : OSLC_TYPES)
                if (common.getWorkItemConfiguration().getAllOSLCTypeBinding(fProjectArea, type, null).length > 0)
                    types.add(type);
        } catch (com.ibm.team.repository.common.TeamRepositoryException e) {
            org.eclipse.core.runtime.ILog.of(getClass()).log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "team.platform.stubs", e.getMessage(), e)); //$NON-NLS-1$
        }
        new org.eclipse.swt.widgets.Label(area, org.eclipse.swt.SWT.WRAP).setText(fProviders.size() + " tools offer resources to link to. " //$NON-NLS-1$
                + (types.isEmpty() ? "The process binds no OSLC type to work item types." : "Work items of this repository, of the OSLC type:")); //$NON-NLS-1$ //$NON-NLS-2$
        final org.eclipse.swt.widgets.Combo type = new org.eclipse.swt.widgets.Combo(area, org.eclipse.swt.SWT.READ_ONLY);
        type.setItems(types.toArray(new String[types.size()]));
        type.select(0);
        for (final org.eclipse.core.runtime.IConfigurationElement picker : team.platform.stubs.internal.Contributions.elements("itemPickers")) { //$NON-NLS-1$
            org.eclipse.swt.widgets.Button button = new org.eclipse.swt.widgets.Button(area, org.eclipse.swt.SWT.PUSH);
            button.setText(picker.getAttribute("name")); //$NON-NLS-1$
            button.setEnabled(!types.isEmpty());
            button.addListener(org.eclipse.swt.SWT.Selection, e -> pick(picker, type.getText()));
        }
        return area;
    }

    /** Opens the picker for the OSLC type; what it picks is the result, and this dialog closes with OK. */
    private void pick(org.eclipse.core.runtime.IConfigurationElement element, String oslcType) {
        AbstractItemPickerDialog picker = (AbstractItemPickerDialog) team.platform.stubs.internal.Contributions.create(element);
        if (picker == null)
            return;
        picker.setCalmItemType(oslcType);
        try {
            if (picker.open(getShell(), fProjectArea, new org.eclipse.jface.dialogs.ProgressMonitorDialog(getShell())) == OK && !picker.getReferences().isEmpty()) {
                fPicked = picker.getReferences();
                okPressed();
            }
        } catch (com.ibm.team.repository.common.TeamRepositoryException e) {
            org.eclipse.jface.dialogs.ErrorDialog.openError(getShell(), null, e.getMessage(), new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "team.platform.stubs", e.getMessage(), e)); //$NON-NLS-1$
        }
    }

    /** The resources picked in the providers' pickers. */
    public Collection<OSLCReference> getPickedReferences() {
        return fPicked;
    }
}
