/*
 * Converts quick information configurations between the process model elements they are read from
 * and the memento they are written to. On output, each configuration is a
 * quickinformationConfiguration child holding an id, with presentation children carrying a title
 * and a kind, and property children under those carrying a key and a value. Reading walks the same
 * three levels but does not check element names.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;

import java.util.ArrayList;
import java.util.List;

public class QuickinformationAspectManager {

	private static final String ID = "id"; //$NON-NLS-1$
	private static final String PRESENTATION = "presentation"; //$NON-NLS-1$
	private static final String KIND = "kind"; //$NON-NLS-1$
	private static final String TITLE = "title"; //$NON-NLS-1$
	private static final String PROPERTY = "property"; //$NON-NLS-1$
	private static final String KEY = "key"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$
	private static final String QUICKINFO = "quickinformationConfiguration"; //$NON-NLS-1$

	public static List<Quickinformation> readQuickinformations(ModelElement configurationElement) {
		List<Quickinformation> infos = new ArrayList<Quickinformation>();
		// A null configuration yields an empty list rather than null.
		if (configurationElement != null) {
			// Every child is read as a configuration, whatever its element name.
			for (ModelElement element : configurationElement.getChildElements()) {
				infos.add(readInfo(element));
			}
			return infos;
		} else {
			return infos;
		}
	}

	private static Quickinformation readInfo(ModelElement element) {
		String id = element.getAttribute(ID);
		Quickinformation information = new Quickinformation(id);
		for (ModelElement pres : element.getChildElements()) {
			String kind = pres.getAttribute(KIND);
			// Presentations with a missing or blank kind are skipped without warning, so they are
			// dropped when the configuration is written back.
			if (kind != null && !kind.trim().equals("")) { //$NON-NLS-1$
				Quickinformation.QuickEntry entry = information.new QuickEntry(kind, pres.getAttribute(TITLE));
				for (ModelElement prop : pres.getChildElements()) {
					String key = prop.getAttribute(KEY);
					// Properties without a key are skipped; a missing value is stored as null.
					if (key == null) {
						continue;
					}
					String value = prop.getAttribute(VALUE);
					entry.setProperty(key, value);
				}
				information.addPresentation(entry);
			}
		}
		return information;
	}

	public static void writeInformations(IMemento memento, List<Quickinformation> informations) {
		for (Quickinformation i: informations) {
			writeInformation(memento.createChild(QUICKINFO), i);
		}
	}

	private static void writeInformation(IMemento definition, Quickinformation information) {
		definition.putString(ID, information.getId());
		// Entry ids are not written, so they are regenerated on the next read.
		for (Quickinformation.QuickEntry e : information.getPresentations()) {
			IMemento entry = definition.createChild(PRESENTATION);
			entry.putString(TITLE, e.getTitle());
			entry.putString(KIND, e.getKind());
			// Writes one property child for each key in the entry's map, in the map's iteration
			// order.
			for (String key : e.getPropertyKeys()) {
				IMemento prop = entry.createChild(PROPERTY);
				prop.putString(KEY, key);
				prop.putString(VALUE, e.getProperty(key));
			}
		}
	}
}
