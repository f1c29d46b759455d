// Stand-in for the team platform's attribute value selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class AttributeValueSelectionDialog extends SelectionDialog {

    protected AttributeValueSelectionDialog(Shell parentShell) {
        super(parentShell);
    }
}
