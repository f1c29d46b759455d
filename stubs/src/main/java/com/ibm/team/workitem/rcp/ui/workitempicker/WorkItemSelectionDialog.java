// Stand-in for the team platform's work item selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.workitempicker;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class WorkItemSelectionDialog extends SelectionDialog {

    protected WorkItemSelectionDialog(Shell parentShell) {
        super(parentShell);
    }
}
