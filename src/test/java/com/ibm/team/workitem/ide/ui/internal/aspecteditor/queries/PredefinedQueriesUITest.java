/*
 * Tests the predefined queries aspect editor and the query presentations page in the running IDE
 * on sample data. The UI test opens the queries page and queues a task that answers the query
 * selection dialog before clicking Add. It then waits for the new row, edits its fields and checks
 * the saved specification. The model test uses PredefinedQueryManager on a working copy of the
 * sample project area: it adds repository queries, checks their status messages, and applies the
 * changes so that a new manager reads them back. waitFor lets pending UI work run between checks,
 * since added rows and queries are polled for rather than expected at once.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.RootAspect;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessConfigurationPages;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.Test;

import team.platform.stubs.internal.ProcessContainerWorkingCopy;
import team.platform.stubs.internal.ProjectArea;

/** Runs in the IDE on the sample data: the predefined queries editor and the query presentations page. */
public class PredefinedQueriesUITest {

    private static final String QUERIES = "com.ibm.team.workitem.configuration.queries"; //$NON-NLS-1$

    /**
     * Control of the editor's active page, used as the root for widget searches.
     */
    private static Control pageControl(ProcessConfigurationPages pages) {
        return pages.getEditor().getActivePageInstance().getPartControl();
    }

    /**
     * Polls up to 200 times, processing UI events and sleeping 50 ms between polls, about 10
     * seconds in all. It then asserts the condition, so a timeout fails the test.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ProcessConfigurationPages.processEvents();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the handle of the first query descriptor in the store with this name; fails with the
     * name as the message if none matches.
     */
    private static IQueryDescriptorHandle query(ProjectArea area, String name) {
        for (Object o : ((TeamRepository) area.getOrigin()).store().all(IQueryDescriptor.ITEM_TYPE))
            if (name.equals(((IQueryDescriptor) o).getName()))
                return (IQueryDescriptorHandle) ((IQueryDescriptor) o).getItemHandle();
        throw new AssertionError(name);
    }

    @Test
    public void addedQueryIsRenamedAndSavedInTheSpecification() throws Exception {
        final ProcessConfigurationPages pages = new ProcessConfigurationPages();
        try {
            pages.show(QUERIES);
            final Table table = ProcessConfigurationPages.find(pageControl(pages), Table.class).get(0);
            // The sample project starts with no predefined queries.
            assertEquals(0, table.getItemCount());
            // Add: the query selection dialog opens; pick "Open Defects" in it.
            final Display display = Display.getCurrent();
            // Queued before Add is clicked, because the click opens the dialog. The task finds
            // that dialog by its title among the display's shells, selects the query and presses
            // OK.
            display.asyncExec(() -> {
                for (Shell shell : display.getShells())
                    if (Messages.PredefinedQueryAspectEditor_ADD_QUERY.equals(shell.getText())) {
                        Table queries = ProcessConfigurationPages.find(shell, Table.class).get(0);
                        for (TableItem item : queries.getItems())
                            if ("Open Defects".equals(item.getText())) //$NON-NLS-1$
                                queries.setSelection(item);
                        // OK is pressed by firing its Selection event, because changing widgets in
                        // code sends no events.
                        for (Button b : ProcessConfigurationPages.find(shell, Button.class))
                            if (IDialogConstants.OK_LABEL.equals(b.getText()))
                                b.notifyListeners(SWT.Selection, null);
                    }
            });
            // The editor's Add button is clicked the same way.
            for (Button b : ProcessConfigurationPages.find(pageControl(pages), Button.class))
                if (Messages.PredefinedQueryAspectEditor_ADD.equals(b.getText()))
                    b.notifyListeners(SWT.Selection, null);
            // The new row may appear only after pending events run, so it is polled for.
            waitFor(() -> table.getItemCount() == 1);

            // Selecting the row and firing Selection makes the detail fields show that query.
            table.setSelection(0);
            table.notifyListeners(SWT.Selection, null);
            List<Text> fields = ProcessConfigurationPages.find(pageControl(pages), Text.class); // name, id, description
            fields.get(0).setText("Open defects of the project"); //$NON-NLS-1$
            fields.get(1).setText("openDefects"); //$NON-NLS-1$

            String spec = pages.save();
            // The saved query carries the new id and name, and its condition on internalState is
            // saved with it.
            assertTrue(spec, ProcessConfigurationPages.hasElement(spec, "query", "id", "openDefects", "name", "Open defects of the project")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            assertTrue(spec, ProcessConfigurationPages.hasElement(spec, "condition", "attribute", "internalState", "operator", "isNot")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        } finally {
            pages.close();
        }
    }

    @Test
    public void queriesNeedANameAUniqueIdAndNoItemsOfTheRepository() throws Exception {
        ProjectArea area = ProcessConfigurationPages.sampleProjectArea();
        // Works on a working copy of the sample area's queries aspect, so a second manager on the
        // same aspect sees what applyChanges wrote.
        ProcessAspect aspect = new RootAspect(new ProcessContainerWorkingCopy(area)).getChildAspect(QUERIES);
        final PredefinedQueryManager manager = new PredefinedQueryManager(aspect, QUERIES);
        assertTrue(manager.getQueries().isEmpty());
        // The added queries are not listed at once, so their arrival is polled for.
        manager.addQueries(Arrays.asList(query(area, "Open Defects"), query(area, "Owned by Bob"))); //$NON-NLS-1$ //$NON-NLS-2$
        waitFor(() -> manager.getQueries().size() == 2);
        PredefinedQuery open = manager.getQueries().get(0), bob = manager.getQueries().get(1);

        assertTrue(open.getStatus().isOK());
        // "Owned by Bob" names a user of this repository, which a process specification cannot hold.
        assertEquals(IStatus.WARNING, bob.getStatus().getSeverity());
        // With both queries given the same id, the query set last reports the invalid id error.
        bob.setIdentifier("same"); //$NON-NLS-1$
        open.setIdentifier("same"); //$NON-NLS-1$
        assertEquals(Messages.PredefinedQuery_INVALID_ID_ERROR, open.getStatus().getMessage());
        // With an empty name as well, the name error is the message reported instead of the id
        // error.
        open.setName(""); //$NON-NLS-1$
        assertEquals(Messages.PredefinedQuery_NAME_EMPTY_ERROR, open.getStatus().getMessage());

        // The queries are still written despite their errors: a new manager reads both back, and
        // the second keeps its name and the shared id.
        manager.applyChanges();
        List<PredefinedQuery> read = new PredefinedQueryManager(aspect, QUERIES).getQueries();
        assertEquals(2, read.size());
        assertEquals("Owned by Bob", read.get(1).getName()); //$NON-NLS-1$
        assertEquals("same", read.get(1).getIdentifier()); //$NON-NLS-1$
    }

    @Test
    public void queryPresentationsPageOnlyDescribes() throws Exception {
        ProcessConfigurationPages pages = new ProcessConfigurationPages();
        try {
            // show returns the aspect editor, here a PresentationAspectEditor.
            PresentationAspectEditor editor = (PresentationAspectEditor) pages.show("com.ibm.team.workitem.query.configuration.presentations"); //$NON-NLS-1$
            // This page needs no apply or revert buttons, holds one form text and is not dirty
            // after opening.
            assertFalse(editor.needsApplyAndRevertButtons());
            assertEquals(1, ProcessConfigurationPages.find(pageControl(pages), FormText.class).size());
            assertFalse(editor.isDirty());
        } finally {
            pages.close();
        }
    }
}
