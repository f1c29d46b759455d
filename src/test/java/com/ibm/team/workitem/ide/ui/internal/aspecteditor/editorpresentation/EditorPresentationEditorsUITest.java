/*
 * Opens the sample project's process configuration through ProcessConfigurationPages and drives
 * two editor presentation pages with SWT events, as a user would. Each of those tests saves,
 * checks the stored specification and then restores it with close. A third test covers the
 * presentation dialog's lookup of a configurationlet by attribute kind, and the timestamp
 * configurationlet's combo on a plain Shell. Widgets are found by type in tree order, so the tests
 * depend on the position of each Tree and Combo in the page.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessConfigurationPages;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet.Configurationlet;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet.FallbackConfigurationlet;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet.Messages;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet.TimestampAttributeConfigurationlet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

/** Runs in the IDE on the sample data: the editor presentation, editor binding and presentation property editors. */
public class EditorPresentationEditorsUITest {

    /**
     * The active page's whole part control, used as the root when searching for widgets.
     */
    private static Control pageControl(ProcessConfigurationPages pages) {
        return pages.getEditor().getActivePageInstance().getPartControl();
    }

    /**
     * Selects by label and then fires the Selection listeners by hand, because Combo.select in SWT
     * does not notify them.
     */
    private static void select(Combo combo, String item) {
        // If the label is absent, indexOf gives -1, which SWT's select ignores, but the listeners
        // below still fire.
        combo.select(Arrays.asList(combo.getItems()).indexOf(item));
        combo.notifyListeners(SWT.Selection, null);
    }

    @Test
    public void presentationEditorShowsTheDefaultEditorAndSavesAMove() throws Exception {
        ProcessConfigurationPages pages = new ProcessConfigurationPages();
        try {
            EditorPresentationAspectEditor editor = (EditorPresentationAspectEditor) pages.show("com.ibm.team.workitem.editor.configuration.presentations"); //$NON-NLS-1$
            Tree tree = ProcessConfigurationPages.find(pageControl(pages), Tree.class).get(0);
            assertEquals(6, tree.getItemCount()); // the Header, Overview, Links, Approvals, Custom and History tabs of the default editor
            assertEquals("Overview", tree.getItem(1).getText()); //$NON-NLS-1$

            // Builds a tree path from the map: the second tab of the default editor, the first
            // section of overview, and the fourth presentation of the details section, which the
            // saved XML below shows to be owner.
            Map<String, List<AbstractPresentationDescriptor>> map = editor.getPresentationsMap();
            Object tab = map.get("com.ibm.team.workitem.editor.default").get(1); //$NON-NLS-1$
            Object section = map.get("com.ibm.team.workitem.tab.overview").get(0); //$NON-NLS-1$
            Object owner = map.get("com.ibm.team.workitem.section.details").get(3); //$NON-NLS-1$
            // Selecting through selectInTree gives the Move Down button its current item.
            editor.selectInTree(new TreeSelection(new TreePath(new Object[] { tab, section, owner })));
            // Finds Move Down by its label and clicks it by firing its Selection listeners.
            for (Button b : ProcessConfigurationPages.find(pageControl(pages), Button.class))
                if (com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.Messages.EditorPresentationAspectPart_MOVE_DOWN.equals(b.getText()))
                    b.notifyListeners(SWT.Selection, null);
            assertTrue(editor.isDirty());

            String spec = pages.save();
            // After the move, the category attribute must come before owner in the saved XML.
            assertTrue(spec.indexOf("attributeId=\"category\"") < spec.indexOf("attributeId=\"owner\"")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            pages.close();
        }
    }

    @Test
    public void bindingEditorSavesTheInlineCreationSectionOfAType() throws Exception {
        ProcessConfigurationPages pages = new ProcessConfigurationPages();
        try {
            pages.show("com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding"); //$NON-NLS-1$
            List<Combo> combos = ProcessConfigurationPages.find(pageControl(pages), Combo.class);
            // The first combo picks the work item type; the combos after it show that type's
            // bindings.
            select(combos.get(0), "Task"); //$NON-NLS-1$
            // One combo per binding target: the editor, then the section of in-place creation.
            assertEquals("com.ibm.team.workitem.editor.default", combos.get(1).getText()); //$NON-NLS-1$
            // The third combo, the in-place creation section, is set to the details section.
            select(combos.get(2), "com.ibm.team.workitem.section.details"); //$NON-NLS-1$

            String spec = pages.save();
            // The saved binding for task must record the chosen section in editorId with the
            // lightweight target; spec is the failure message.
            assertTrue(spec, ProcessConfigurationPages.hasElement(spec, "workitemTypeEditorIdBinding", "workitemType", "task", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    "editorId", "com.ibm.team.workitem.section.details", "target", "com.ibm.team.workitem.editor.lightweight")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        } finally {
            pages.close();
        }
    }

    @Test
    public void presentationDialogTakesTheConfigurationletOfTheKind() {
        // A kind with no registered configurationlet gets a FallbackConfigurationlet.
        assertTrue(AddEditPresentationDialog.getConfigurationlet("no.such.kind") instanceof FallbackConfigurationlet); //$NON-NLS-1$
        Configurationlet configurationlet = AddEditPresentationDialog.getConfigurationlet("com.ibm.team.workitem.kind.timestamp"); //$NON-NLS-1$
        assertTrue(configurationlet instanceof TimestampAttributeConfigurationlet);

        Map<String, String> properties = new HashMap<String, String>();
        Shell shell = new Shell();
        try {
            // configure hands over the map that the configurationlet writes its properties into;
            // the other two arguments are null here.
            configurationlet.configure(properties, null, null);
            // The content is built on a plain Shell, with no dialog around it.
            configurationlet.createContent(shell);
            // Picks whichever combo offers the date mode label and selects that mode.
            for (Combo combo : ProcessConfigurationPages.find(shell, Combo.class))
                if (Arrays.asList(combo.getItems()).contains(Messages.TimestampAttributeConfigurationlet_MODE_DATE))
                    select(combo, Messages.TimestampAttributeConfigurationlet_MODE_DATE);
            // Choosing date mode writes timestampMode=datemode into the map given to configure.
            assertEquals("datemode", properties.get("timestampMode")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            // Disposing the shell also disposes the content built on it, even when an assertion
            // fails.
            shell.dispose();
        }
    }
}
