// Stand-in for the team platform's item selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class ItemSelectionDialog extends SelectionDialog {

    protected ItemSelectionDialog(Shell parentShell) {
        super(parentShell);
    }
}
