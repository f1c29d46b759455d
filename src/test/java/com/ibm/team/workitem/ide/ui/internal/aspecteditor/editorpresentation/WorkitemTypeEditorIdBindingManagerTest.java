/*
 * Checks how WorkitemTypeEditorIdBindingManager reads editor id bindings from configuration data
 * and writes them back. The read test parses an XML snippet and passes in a mutable list of known
 * types. It then checks which elements become bindings and how unknown type ids are resolved. The
 * write test writes bindings into a fresh memento and reads them back with the same manager, so
 * each assertion on the output goes through both directions.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules by which the work item type editor bindings are read from and written to the specification. */
public class WorkitemTypeEditorIdBindingManagerTest {

    /**
     * Builds the ModelElement that readEditorIdBindings takes from the root element of the given
     * XML text.
     */
    static ModelElement parse(String xml) throws Exception {
        return new ModelElement(XMLMemento.createReadRoot(new StringReader(xml)).getElement());
    }

    @Test
    public void readSkipsIncompleteBindingsAndSharesPlaceholderTypes() throws Exception {
        // Five binding elements plus one unrelated element. The fourth binding has no type and the
        // fifth has no editor id, so only the first three should become bindings.
        ModelElement config = parse("<configuration-data>" //$NON-NLS-1$
                + "<workitemTypeEditorIdBinding workitemType='defect' editorId='e1'/>" //$NON-NLS-1$
                + "<workitemTypeEditorIdBinding workitemType='other' editorId='e2' target='t'/>" //$NON-NLS-1$
                + "<workitemTypeEditorIdBinding workitemType='other' editorId='e3'/>" //$NON-NLS-1$
                + "<workitemTypeEditorIdBinding editorId='e4'/><workitemTypeEditorIdBinding workitemType='defect'/><unrelated/>" //$NON-NLS-1$
                + "</configuration-data>"); //$NON-NLS-1$
        EditorIdBinding.ReadOnlyType defect = new EditorIdBinding.ReadOnlyType("defect", "Defect"); //$NON-NLS-1$ //$NON-NLS-2$
        // The list must be growable, because reading appends a placeholder type for each unknown
        // type id. A bare Arrays.asList list is fixed-size and would reject the addition.
        List<EditorIdBinding.ReadOnlyType> types = new ArrayList<EditorIdBinding.ReadOnlyType>(Arrays.asList(defect));

        List<EditorIdBinding> bindings = WorkitemTypeEditorIdBindingManager.readEditorIdBindings(config, types);

        // Three bindings: the two incomplete elements and the unrelated element are skipped.
        assertEquals(3, bindings.size());
        // A known id resolves to the very object passed in, and a missing target attribute reads
        // as null.
        assertSame(defect, bindings.get(0).getType());
        assertNull(bindings.get(0).getTarget());
        // An unknown type gets one placeholder, added to the list and shared by its bindings.
        assertEquals(2, types.size());
        assertSame(types.get(1), bindings.get(1).getType());
        assertSame(types.get(1), bindings.get(2).getType());
        assertEquals("t", bindings.get(1).getTarget()); //$NON-NLS-1$
    }

    @Test
    public void writeLeavesOutUnboundTypesAndBlankTargets() {
        EditorIdBinding.ReadOnlyType task = new EditorIdBinding.ReadOnlyType("task", "Task"); //$NON-NLS-1$ //$NON-NLS-2$
        XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
        // Three bindings of one type: one with a target of blanks, one with a named target, and
        // one with neither a target nor an editor id.
        WorkitemTypeEditorIdBindingManager.writeEditorIdBindings(memento, Arrays.asList(
                new EditorIdBinding("  ", task, "e1"), new EditorIdBinding("com.ibm.team.workitem.editor.lightweight", task, "e2"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                new EditorIdBinding(null, task, null)));

        // The round trip yields two bindings. The binding with a null editor id does not come
        // back, the blank target returns as null, and the named target is kept.
        List<EditorIdBinding> read = WorkitemTypeEditorIdBindingManager.readEditorIdBindings(new ModelElement(memento.getElement()),
                new ArrayList<EditorIdBinding.ReadOnlyType>(Arrays.asList(task)));
        assertEquals(2, read.size());
        assertNull(read.get(0).getTarget());
        assertEquals("e1", read.get(0).getEditorId()); //$NON-NLS-1$
        assertEquals("com.ibm.team.workitem.editor.lightweight", read.get(1).getTarget()); //$NON-NLS-1$
    }
}
