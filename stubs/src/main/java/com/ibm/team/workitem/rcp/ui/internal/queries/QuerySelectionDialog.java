// Stand-in for the team platform's query selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.queries;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class QuerySelectionDialog extends SelectionDialog {

    protected QuerySelectionDialog(Shell parentShell) {
        super(parentShell);
    }
}
