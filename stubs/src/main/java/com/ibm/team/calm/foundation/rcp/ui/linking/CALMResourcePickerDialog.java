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
     * Would show the pickers of the other tools' service providers. The stand-in has no such tools,
     * so it only tells so; nothing is picked.
     */
    private Collection<ServiceProvider> fProviders;

    public CALMResourcePickerDialog(Shell parentShell, IWorkbenchWindow window, CALMLinkTypeInformation linkType, IProjectAreaHandle projectArea, Collection<ServiceProvider> providers, String configurationParameter) {
        super(parentShell);
        fProviders = providers;
    }

    @Override
    protected org.eclipse.swt.widgets.Control createDialogArea(org.eclipse.swt.widgets.Composite parent) {
        org.eclipse.swt.widgets.Composite area = (org.eclipse.swt.widgets.Composite) super.createDialogArea(parent);
        new org.eclipse.swt.widgets.Label(area, org.eclipse.swt.SWT.WRAP).setText(fProviders.size() + " tools offer resources to link to; none can be reached from here."); //$NON-NLS-1$
        return area;
    }

    /** The resources picked in the other tools' pickers: none. */
    public Collection<OSLCReference> getPickedReferences() {
        return java.util.Collections.emptyList();
    }
}
