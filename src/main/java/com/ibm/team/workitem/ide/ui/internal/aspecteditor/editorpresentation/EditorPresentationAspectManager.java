/*
 * Serializes the edited presentation model into a memento. Each editor element becomes an "editor"
 * child holding its tabs. Then each map key that is a tab id becomes a "tab" child with its
 * sections, and each key that is a section id becomes a "section" child with its presentations.
 * Descriptor properties become "property" children under the element they belong to. The order of
 * tab and section children follows the map's key iteration.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;

import java.util.List;
import java.util.Map;

public class EditorPresentationAspectManager {

	public static void writeEditorPresentations(IMemento memento, List<EditorPresentation> elements, Map<String, List<AbstractPresentationDescriptor>> map,
			Map<String, String> tabLayouts, List<String> tabIds, List<String> sectionIds) {
		
		for(EditorPresentation p : elements)
		{
			writeEditor(memento, p, map);
		}
		
		// Keys that are neither tab nor section ids, such as editor ids, are skipped here because
		// editors were written above. A key listed as both is written twice, once as each.
		for(String key : map.keySet()) {
			List<AbstractPresentationDescriptor> descriptors = map.get(key);
			if (sectionIds.contains(key)) {
				writeSection(memento,key,descriptors);
			}
			if (tabIds.contains(key)) {
				writeTab(memento, key, descriptors, tabLayouts);
			}
		}

	}
	
	private static void writeEditor(IMemento memento, EditorPresentation p,
			Map<String, List<AbstractPresentationDescriptor>> map) {
		// The editor child and its id are written even when the map has no entry, so an editor
		// without tabs still appears.
		IMemento editor = memento.createChild("editor");
		editor.putString("id", p.getIdentifier());
		List<AbstractPresentationDescriptor> descriptors = map.get(p.getIdentifier());
		if (descriptors == null) {
			return;
		} else {
			for (AbstractPresentationDescriptor d : descriptors) {
				if (d instanceof TabDescriptor) {
					TabDescriptor desc = (TabDescriptor) d;
					IMemento tab = editor.createChild("tab");
					tab.putString("tabId", desc.getElementId());
					tab.putString("title", desc.getTitle());
					writeProperties(desc, tab);
				}
			}
			
		}
		
	}
	
	private static void writeTab(IMemento memento, String tabId, List<AbstractPresentationDescriptor> descriptors, Map<String, String> tabLayouts) {
		IMemento tab = memento.createChild("tab");
		tab.putString("id", tabId);
		// The layout comes from tabLayouts by tab id and is written before the descriptors are
		// checked for null.
		tab.putString("layout", tabLayouts.get(tabId));
		
		if(descriptors == null)
			return;
				
		for(AbstractPresentationDescriptor d: descriptors) {
			if(d instanceof SectionDescriptor) {
				SectionDescriptor desc = (SectionDescriptor)d;
				IMemento sec = tab.createChild("section");
				sec.putString("sectionId", desc.getElementId());
				sec.putString("title", desc.getTitle());
				sec.putString("slot", desc.getSlot());
				writeProperties(desc, sec);
			}
		}
	}

	private static void writeSection(IMemento memento, String sectionId, List<AbstractPresentationDescriptor> descriptors) {
		IMemento section = memento.createChild("section");
		section.putString("id", sectionId);
		if(descriptors == null)
			return;
		
		for(AbstractPresentationDescriptor d : descriptors) {
			// Only PresentationDescriptor entries are written, and each optional field is added
			// only when it is non-null.
			if(d instanceof PresentationDescriptor) {
				PresentationDescriptor desc = (PresentationDescriptor)d;
				IMemento pres = section.createChild("presentation");
				if(desc.getId() != null)
					pres.putString("id",desc.getId());
				if(desc.getAttributeId() != null)
					pres.putString("attributeId", desc.getAttributeId().getStringIdentifier());
				if(desc.getKind() != null)
					pres.putString("kind",desc.getKind());
				if(desc.getLabel() != null)
					pres.putString("label",desc.getLabel());
				if(desc.getDescription() != null)
					pres.putString("description", desc.getDescription());
				
				writeProperties(desc,pres);
			}
		}
	}
	
	private static void writeProperties(AbstractPresentationDescriptor desc, IMemento memento) {
		Map<String, String> properties = desc.getProperties();
		// Null or empty properties add no children.
		if (properties == null || properties.isEmpty())
			return;
		
		for (String key : properties.keySet()) {
			IMemento prop = memento.createChild("property");
			prop.putString("key", key);
			prop.putString("value", properties.get(key));

		}
	}
	
}
