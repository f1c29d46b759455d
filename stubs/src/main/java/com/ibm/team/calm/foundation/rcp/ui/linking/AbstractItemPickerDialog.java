// Stand-in for the team platform's abstract item picker dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.rcp.ui.linking;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.Dialog;

public abstract class AbstractItemPickerDialog extends Dialog {

    protected AbstractItemPickerDialog(Shell parentShell) {
        super(parentShell);
    }
}
