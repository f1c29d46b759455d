/*
 * Checks the validation of four dialogs of the editor presentation editor without opening them.
 * Each dialog is built on a shared Shell, its input fields are set directly, and isValid is
 * asserted after each change. Every step fixes the error just reported, so the sequence of
 * messages shows the order in which isValid checks its fields. One Shell and one
 * LocalResourceManager serve the whole class.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The checks of the tab, section and id dialogs of the editor presentation editor, in the order they report. */
public class EditorPresentationAspectPartDialogsTest {

    private static Shell fgShell;
    private static LocalResourceManager fgResources;

    /**
     * Created once for the class; the dialogs only need a parent shell and a resource manager, not
     * an open window.
     */
    @BeforeClass
    public static void createShell() {
        fgShell = new Shell(Display.getDefault());
        fgResources = new LocalResourceManager(JFaceResources.getResources(Display.getDefault()));
    }

    @AfterClass
    public static void disposeShell() {
        // Runs after the last test, releasing what was allocated through the manager and then the
        // shell.
        fgResources.dispose();
        fgShell.dispose();
    }

    /**
     * A null message means OK status; any other value means ERROR status with exactly that
     * message.
     */
    private static void assertStatus(String expectedMessage, IStatus status) {
        assertEquals(expectedMessage == null ? IStatus.OK : IStatus.ERROR, status.getSeverity());
        if (expectedMessage != null)
            assertEquals(expectedMessage, status.getMessage());
    }

    @Test
    public void tabDialogNeedsTitleLayoutAndNewUniqueId() {
        // Starts with no title, layout or tab chosen; the list gives t1 as an id that is already
        // taken.
        EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog d = new EditorPresentationAspectPart.AddEditExistingCreateNewTabDialog(fgShell, "Add Tab", //$NON-NLS-1$
                null, null, null, null, Arrays.asList("t1"), fgResources); //$NON-NLS-1$
        assertStatus(Messages.EditorPresentationAspectPart_TITLE_EMPTY, d.isValid());
        d.fTitle = "Tab"; //$NON-NLS-1$
        assertStatus(Messages.EditorPresentationAspectPart_LAYOUT_EMPTY, d.isValid());
        d.fLayout = "builtInOverviewLayout"; //$NON-NLS-1$
        // With title and layout set, the next complaint is that no tab is chosen.
        assertStatus(Messages.EditorPresentationAspectPart_NO_TAB, d.isValid());
        // fCreate switches to making a new tab, whose id must then pass its own checks.
        d.fCreate = true;
        d.fCreateId = "new tab"; //$NON-NLS-1$
        // An id containing a space fails before the uniqueness check is reached.
        assertStatus(Messages.EditorPresentationAspectPart_NO_WHITESPACES, d.isValid());
        d.fCreateId = "t1"; //$NON-NLS-1$
        assertStatus(Messages.EditorPresentationAspectPart_SAME_TAB_ID, d.isValid());
        d.fCreateId = "t2"; //$NON-NLS-1$
        assertStatus(null, d.isValid());
        // With fCreate set, getTabId returns the new id.
        assertEquals("t2", d.getTabId()); //$NON-NLS-1$
    }

    @Test
    public void sectionDialogNeedsTitleAndSlotExceptInTheHeader() {
        // Set up with s1 among the existing section ids.
        EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog d = new EditorPresentationAspectPart.AddEditExistingCreateNewSectionDialog(fgShell,
                "Add Section", "s1", null, "none", null, Arrays.asList("s1"), null, fgResources); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        d.fTitle = "Details"; //$NON-NLS-1$
        // A titled section that is not the header still needs a slot.
        assertStatus(Messages.EditorPresentationAspectPart_SLOT_EMPTY, d.isValid());
        // As the header, neither title nor slot is required, so even a null title passes.
        d.fIsHeader = true;
        d.fTitle = null;
        assertStatus(null, d.isValid());
        d.fCreate = true;
        d.fCreateId = "s1"; //$NON-NLS-1$
        // Creating a new section with an id already in the list fails, even for a header section.
        assertStatus(Messages.EditorPresentationAspectPart_SAME_SECTION_ID, d.isValid());
    }

    @Test
    public void unsharingASectionNeedsNewIdsForTabAndSection() {
        EditorPresentationAspectPart.SharedSectionDialog d = new EditorPresentationAspectPart.SharedSectionDialog(fgShell, "Shared", //$NON-NLS-1$
                Arrays.asList("t1"), Arrays.asList("s1"), fgResources, true, "s1", "t1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertStatus(null, d.isValid()); // unlocking (the default) needs no ids
        // With unlocking off, new tab and section ids are required, and each is checked against
        // its existing list.
        d.fUnlockSharing = false;
        d.fCreateTabId = "t1"; //$NON-NLS-1$
        assertStatus(Messages.EditorPresentationAspectPart_SAME_TAB_ID, d.isValid());
        d.fCreateTabId = "t2"; //$NON-NLS-1$
        // With a fresh tab id accepted, the section id is checked next and the empty string is
        // reported as empty.
        d.fCreateSectionId = ""; //$NON-NLS-1$
        assertStatus(Messages.EditorPresentationAspectPart_SECTION_EMPTY, d.isValid());
        d.fCreateSectionId = "s2"; //$NON-NLS-1$
        assertStatus(null, d.isValid());
    }

    @Test
    public void duplicateIdMustBeNewAndWithoutWhiteSpace() {
        // The dialog reports its exists message when the id is already in the list; the t1 check
        // below expects that text verbatim.
        EditorPresentationAspectPart.DuplicateEntryIdSelectionDialog d = new EditorPresentationAspectPart.DuplicateEntryIdSelectionDialog(fgShell, "Duplicate", //$NON-NLS-1$
                "exists", "enter", Arrays.asList("t1"), fgResources); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // With no id entered, the empty check comes first.
        assertStatus(Messages.EditorPresentationAspectPart_EMPTY_ID, d.isValid());
        d.fId = "t 2"; //$NON-NLS-1$
        assertStatus(Messages.EditorPresentationAspectPart_NO_WHITESPACES, d.isValid());
        d.fId = "t1"; //$NON-NLS-1$
        assertStatus("exists", d.isValid()); //$NON-NLS-1$
        d.fId = "t2"; //$NON-NLS-1$
        assertStatus(null, d.isValid());
    }
}
