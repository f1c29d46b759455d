// Stand-in for the team platform's queryable attribute selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.queries;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class QueryableAttributeSelectionDialog extends SelectionDialog {

    protected QueryableAttributeSelectionDialog(Shell parentShell) {
        super(parentShell);
    }
}
