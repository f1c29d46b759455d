// Stand-in for the team platform's light weight work item creation dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.Dialog;

public class LightWeightWorkItemCreationDialog extends Dialog {

    protected LightWeightWorkItemCreationDialog(Shell parentShell) {
        super(parentShell);
    }
}
