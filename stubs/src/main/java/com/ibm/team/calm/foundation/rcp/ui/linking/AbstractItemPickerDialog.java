// Stand-in for the team platform's abstract item picker dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.rcp.ui.linking;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.dialogs.Dialog;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import java.util.Collection;
import org.eclipse.jface.operation.IRunnableContext;

public abstract class AbstractItemPickerDialog extends Dialog {

    protected AbstractItemPickerDialog(Shell parentShell) {
        super(parentShell);
    }

    /*
     * A picker that another tool's linking UI opens to pick (or make) items of this repository for
     * an OSLC item type; its result is references to the items.
     */
    private String fCalmItemType;

    protected AbstractItemPickerDialog() {
        super((Shell) null);
    }

    /** The OSLC item type to pick items of (set by the linking UI that opens the picker). */
    public void setCalmItemType(String calmItemType) {
        fCalmItemType = calmItemType;
    }

    protected String getCalmItemType() {
        return fCalmItemType;
    }

    /** Lets the user pick items of the project area; 0 (OK) when done, another value when cancelled. */
    public abstract int open(Shell shell, IProjectAreaHandle project, IRunnableContext runnableContext) throws TeamRepositoryException;

    /** The picked items. */
    public abstract Collection<OSLCReference> getReferences();
}
