// Stand-in for the team platform's cross-tool resource picker dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.rcp.ui.linking;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.Dialog;

public class CALMResourcePickerDialog extends Dialog {

    protected CALMResourcePickerDialog(Shell parentShell) {
        super(parentShell);
    }
}
