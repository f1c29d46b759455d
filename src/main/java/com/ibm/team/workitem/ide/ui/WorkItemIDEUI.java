package com.ibm.team.workitem.ide.ui;

import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.ide.ui.internal.editor.deliverable.DeliverableDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Contains additional UI support for working with work items.
 */
public class WorkItemIDEUI {

    /**
     * Opens a dialog to change a deliverable.
     * 
     * @param shell The parent shell for the dialog.
     * @param title The dialog title.
     * @param deliverable The deliverable to be changed.
     * @param deliverables A list of all deliverables.
     * @return <code>true</code> if the deliverable is changed, <code>false</code> otherwise.
     */
    public static boolean openEditDeliverableDialog(Shell shell, String title, IDeliverable deliverable,
        List<IDeliverable> deliverables) {
        // The dialog's values are written straight into the deliverable on OK, so the caller must
        // pass a working copy; anything else fails the assertion.
        Assert.isTrue(deliverable.isWorkingCopy());
        List<String> unavailable = new ArrayList<String>();
        // Every other deliverable's name is collected so the dialog can treat it as taken, while
        // the edited one keeps its own name. Duplicate names are all added as they are.
        for (IDeliverable current : deliverables) {
            if (!current.sameItemId(deliverable)) {
                unavailable.add(current.getName());
            }
        }
        DeliverableDialog dialog = new DeliverableDialog(shell, title);
        dialog.setName(deliverable.getName());
        dialog.setCreationDate(deliverable.getCreationDate());
        dialog.setDescription(deliverable.getHTMLDescription());
        dialog.setFiltered(deliverable.isFiltered());
        dialog.setUnavailable(unavailable);
        // Cancel or close returns before any setter runs, leaving the deliverable untouched.
        if (dialog.open() != Window.OK) {
            return false;
        }
        // All four fields are copied back, even ones the user did not change.
        deliverable.setName(dialog.getName());
        deliverable.setCreationDate(dialog.getCreationDate());
        deliverable.setHTMLDescription(dialog.getDescription());
        deliverable.setFiltered(dialog.isFiltered());
        return true;
    }

}
