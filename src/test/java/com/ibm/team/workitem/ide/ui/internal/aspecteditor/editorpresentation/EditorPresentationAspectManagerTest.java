/*
 * Round-trips editor presentation data through
 * EditorPresentationAspectManager.writeEditorPresentations and
 * EditorPresentationManager.readPresentations. The input map keys each owner id to its children:
 * editor ed holds tab t1, t1 holds section s1, s1 holds a summary presentation, and orphan holds
 * nothing. Separate lists say which ids are tabs and which are sections, and a layout map gives t1
 * its layout. After writing into an XMLMemento, the test reads the children back into fresh maps
 * and lists and compares them value by value.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentationManager;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The editor presentations that the aspect editor writes read back as the same editors, tabs, sections and presentations. */
public class EditorPresentationAspectManagerTest {

    @Test
    public void writtenPresentationsReadBack() {
        Map<String, List<AbstractPresentationDescriptor>> map = new HashMap<String, List<AbstractPresentationDescriptor>>();
        // The tab carries one property, k=v, which must come back on the read tab.
        map.put("ed", new ArrayList<AbstractPresentationDescriptor>(Arrays.asList(new TabDescriptor("t1", "Overview", props("k", "v"))))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        map.put("t1", new ArrayList<AbstractPresentationDescriptor>(Arrays.asList(new SectionDescriptor("s1", "Details", "left", null)))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Some optional values of the presentation are null here; the last assertions expect them
        // to read back as null.
        map.put("s1", new ArrayList<AbstractPresentationDescriptor>(Arrays.asList(new PresentationDescriptor("s1", null, "com.ibm.team.workitem.kind.string", "Summary", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                WorkItemAttributes.getPropertyIdentifier("summary"), props("hideIfEmpty", "true"))))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // An owner with an empty child list that is in neither the tab nor the section list.
        map.put("orphan", new ArrayList<AbstractPresentationDescriptor>()); //$NON-NLS-1$
        Map<String, String> layouts = new HashMap<String, String>();
        // Layouts are passed separately from the descriptors, keyed by tab id.
        layouts.put("t1", "builtInOverviewLayout"); //$NON-NLS-1$ //$NON-NLS-2$

        XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
        // After the map come the editors to write, the layouts, the tab ids and the section ids;
        // the two id lists decide under which kind each map key is written.
        EditorPresentationAspectManager.writeEditorPresentations(memento, Arrays.asList(new EditorPresentation("ed")), map, layouts, //$NON-NLS-1$
                Arrays.asList("t1"), Arrays.asList("s1")); //$NON-NLS-1$ //$NON-NLS-2$

        Map<String, List<AbstractPresentationDescriptor>> read = new HashMap<String, List<AbstractPresentationDescriptor>>();
        Map<String, String> readLayouts = new HashMap<String, String>();
        List<String> editors = new ArrayList<String>(), tabs = new ArrayList<String>(), sections = new ArrayList<String>();
        ModelElement root = new ModelElement(memento.getElement());
        // Fills the five output collections from the written children: descriptors per owner,
        // layouts, and the ids found as editors, tabs and sections.
        EditorPresentationManager.readPresentations(root.getChildElements(), read, readLayouts, editors, tabs, sections);

        // The editor is written once, each id only under the kind it has; "orphan" is not written.
        assertEquals(3, root.getChildElements().length);
        // Each list holds exactly one id, so no id was read back under a second kind.
        assertEquals(Collections.singletonList("ed"), editors); //$NON-NLS-1$
        assertEquals(Collections.singletonList("t1"), tabs); //$NON-NLS-1$
        assertEquals(Collections.singletonList("s1"), sections); //$NON-NLS-1$
        // The first child of ed reads back as a TabDescriptor with its title and properties.
        TabDescriptor tab = (TabDescriptor) read.get("ed").get(0); //$NON-NLS-1$
        assertEquals("Overview", tab.getTitle()); //$NON-NLS-1$
        assertEquals("v", tab.getProperties().get("k")); //$NON-NLS-1$ //$NON-NLS-2$
        // The tab's layout goes out with the tab and comes back in the separate layout map.
        assertEquals("builtInOverviewLayout", readLayouts.get("t1")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("left", ((SectionDescriptor) read.get("t1").get(0)).getSlot()); //$NON-NLS-1$ //$NON-NLS-2$
        PresentationDescriptor presentation = (PresentationDescriptor) read.get("s1").get(0); //$NON-NLS-1$
        // The attribute id is compared by its string form, the same summary name it was built
        // from.
        assertEquals("summary", presentation.getAttributeId().getStringIdentifier()); //$NON-NLS-1$
        assertEquals("Summary", presentation.getLabel()); //$NON-NLS-1$
        assertEquals("true", presentation.getProperties().get("hideIfEmpty")); //$NON-NLS-1$ //$NON-NLS-2$
        // Optional values that are not set are left out, not written empty.
        assertNull(presentation.getId());
        assertNull(presentation.getDescription());
    }

    /**
     * Builds a mutable one-entry map for descriptor properties.
     */
    private static Map<String, String> props(String key, String value) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(key, value);
        return properties;
    }
}
