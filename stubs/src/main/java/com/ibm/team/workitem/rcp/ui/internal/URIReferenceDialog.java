// Stand-in for the team platform's uri reference dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.Dialog;

public class URIReferenceDialog extends Dialog {

    protected URIReferenceDialog(Shell parentShell) {
        super(parentShell);
    }
}
