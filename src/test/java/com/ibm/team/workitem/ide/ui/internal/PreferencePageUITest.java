/*
 * Opens the preference dialog on the Work Items page without blocking, walks its control tree to
 * find the first spinner and the checkbox labelled with the attachment warning text, and checks
 * they show the defaults. It then changes both, performs OK and reads the values back from the
 * plug-in's preference store. The finally block closes the dialog and resets both keys, so the
 * defaults hold again for the next run.
 */
package com.ibm.team.workitem.ide.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import com.ibm.team.workitem.ide.ui.internal.editor.FileHelper;
import com.ibm.team.workitem.ide.ui.internal.preference.Messages;
import com.ibm.team.workitem.ide.ui.internal.preference.WorkItemPreferencePage;

/** Runs in the IDE: the Work Items preference page shows the Initializer's defaults and stores what the user changes. */
public class PreferencePageUITest {

    private static final String MAX_SHOWN = "com.ibm.team.workitem.ide.ui.MaximalIterationCombo.size"; //$NON-NLS-1$

    @Test
    public void preferencePageShowsDefaultsAndStoresChanges() {
        IPreferenceStore store = WorkItemIDEUIPlugin.getDefault().getPreferenceStore();
        // The filter array limits the dialog's tree to this one page.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
                WorkItemPreferencePage.PAGE_ID, new String[] { WorkItemPreferencePage.PAGE_ID }, null);
        // Without this, open() would wait until the dialog is closed and the test could not reach
        // the page's controls.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            WorkItemPreferencePage page = (WorkItemPreferencePage) dialog.getSelectedPage();
            List<Control> controls = new ArrayList<>();
            // The list is in pre-order, so "first spinner" means the first in the page's layout
            // order.
            collect(page.getControl(), controls);
            // The first spinner is the maximum of shown iterations; Initializer's defaults: 16, warn on attachments.
            Spinner maxShown = (Spinner) controls.stream().filter(c -> c instanceof Spinner).findFirst().get();
            Button attachmentWarning = (Button) controls.stream().filter(c -> c instanceof Button
                    && Messages.WorkItemPreferencePage_ATTACHMENT_WARNING.equals(((Button) c).getText())).findFirst().get();
            // These checks expect the store at its defaults; the resets in the finally block keep
            // a previous run from leaving 20 and false behind.
            assertEquals(16, maxShown.getSelection());
            assertTrue(attachmentWarning.getSelection());

            maxShown.setSelection(20);
            attachmentWarning.setSelection(false);
            // performOk copies the widget values into the store; the page returns true when it
            // accepts them.
            assertTrue(page.performOk());
            assertEquals(20, store.getInt(MAX_SHOWN));
            assertFalse(store.getBoolean(FileHelper.SHOW_ATTACHMENT_WARNING_DIALOG));
        } finally {
            dialog.close();
            store.setToDefault(MAX_SHOWN);
            store.setToDefault(FileHelper.SHOW_ATTACHMENT_WARNING_DIALOG);
        }
    }

    /**
     * Adds a control before its children, giving a depth-first list of the whole widget tree.
     */
    private static void collect(Control control, List<Control> controls) {
        controls.add(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, controls);
            }
        }
    }
}
