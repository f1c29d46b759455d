/*
 * Drives the e-mail templates page of the process configuration editor and the template test
 * dialog inside the running IDE on sample data. The first test opens the templates aspect through
 * ProcessConfigurationPages, selects the work item change template, edits its subject and saves.
 * It then searches the saved specification text for the new subject. The second test opens
 * SimpleTemplateTestDialog without blocking, sets the selected work item directly and calls
 * generateOutput. It then checks the rendered subject and body and the errors collected for each.
 * Both tests close the editor or dialog in a finally block, so a failing assertion does not leave
 * a window open.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplate;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplateFactory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessConfigurationPages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.Test;

import team.platform.stubs.internal.ProjectArea;

/** Runs in the IDE on the sample data: editing and testing the e-mail notification templates. */
public class EmailTemplatesUITest {

    /**
     * Aspect id passed to show to open the templates page.
     */
    private static final String TEMPLATES = "com.ibm.team.workitem.configuration.emailTemplates"; //$NON-NLS-1$

    @Test
    public void editedSubjectIsSavedWithTheTemplates() throws Exception {
        ProcessConfigurationPages pages = new ProcessConfigurationPages();
        try {
            pages.show(TEMPLATES);
            IFormPage page = pages.getEditor().getActivePageInstance();
            // The first table on the page lists the templates; each row's data is the
            // EmailTemplate it shows.
            Table table = ProcessConfigurationPages.find(page.getPartControl(), Table.class).get(0);
            // Without configured templates the built-in ones are shown.
            assertEquals(EmailTemplateFactory.getDefaultTemplates(null).size(), table.getItemCount());
            // Index of the row whose template id matches the work item change template; the last
            // match wins.
            int change = -1;
            for (int i = 0; i < table.getItemCount(); i++)
                if (EmailTemplateFactory.TemplateDescription.WORK_ITEM_CHANGE.getId().equals(((EmailTemplate) table.getItem(i).getData()).getID()))
                    change = i;
            // Setting a selection in code sends no SWT event, so Selection is fired by hand to
            // make the page react to the chosen row.
            table.setSelection(change);
            table.notifyListeners(SWT.Selection, null);
            List<Text> texts = ProcessConfigurationPages.find(page.getPartControl(), Text.class); // subject, body
            texts.get(0).setText("Changed: ${workItem.summary}"); //$NON-NLS-1$

            // save returns the written specification as text, which is checked by substring; the
            // spec is also the assertion message, so a failure shows what was written.
            String spec = pages.save();
            assertTrue(spec, spec.contains("<subject>Changed: ${workItem.summary}</subject>")); //$NON-NLS-1$
        } finally {
            pages.close();
        }
    }

    @Test
    public void testDialogShowsTheOutputAndTheErrorsOfATemplate() throws Exception {
        // Scans every work item in the repository store behind the sample area for the one with id
        // 1.
        ProjectArea area = ProcessConfigurationPages.sampleProjectArea();
        IWorkItem first = null;
        for (Object o : ((com.ibm.team.repository.client.internal.TeamRepository) area.getOrigin()).store().all(IWorkItem.ITEM_TYPE))
            if (((IWorkItem) o).getId() == 1)
                first = (IWorkItem) o;
        // The subject template uses two work item fields. The body refers to an unknown variable
        // and to the recipient's name, so only the body should report an error.
        SimpleTemplateTestDialog dialog = new SimpleTemplateTestDialog(null, (ITeamRepository) area.getOrigin(), area, "com.ibm.team.workitem.mail.ownership", //$NON-NLS-1$
                "${workItem.id}: ${workItem.summary}", "${unknown} for ${recipient.name}", false); //$NON-NLS-1$ //$NON-NLS-2$
        // Without blocking, open returns at once and the test keeps driving the dialog on the same
        // thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            ProcessConfigurationPages.processEvents(); // the dialog settings (recipients) are restored
            // Set through the field rather than the UI, so generateOutput renders this work item.
            dialog.fSelectedWorkItem = (IWorkItemHandle) first.getItemHandle();
            dialog.generateOutput();
            assertEquals("1: Crash when saving an empty summary", dialog.fOutputSubjectText.getText()); //$NON-NLS-1$
            // The unknown variable does not stop the rest of the body from rendering: the output
            // still ends with the recipient's name.
            assertTrue(dialog.fOutputText.getText(), dialog.fOutputText.getText().endsWith(" for Alice Adams")); //$NON-NLS-1$
            // Errors are kept per template part: none for the subject, one for the body, and the
            // body's error label is visible.
            assertEquals(0, dialog.fSubjectExceptions.size());
            assertEquals(1, dialog.fBodyExceptions.size());
            assertTrue(dialog.fBodyErrorMessage.isVisible());
        } finally {
            dialog.close();
        }
    }
}
