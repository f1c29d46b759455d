// Stand-in for the team platform's team contributor selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class TeamContributorSelectionDialog extends SelectionDialog {

    protected TeamContributorSelectionDialog(Shell parentShell) {
        super(parentShell);
    }
}
