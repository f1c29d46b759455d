/*
 * Models one quick information configuration: an identifier plus an ordered list of presentation
 * entries, each with a kind, a title, a generated id and string properties. The entry setters and
 * the list methods call notifyListeners with the changed entry, or with null when an entry's whole
 * property map is replaced, so editors can refresh. The same list also serves the reorderable-list
 * interface, which moves entries by index and identifies them by their generated id. duplicate
 * builds an independent copy with new entry ids and copied property maps.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IReorderableList;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Quickinformation extends ModeledElement implements IReorderableList {

	private List<QuickEntry> fEntries;
	private String fId;
	
	private List<QuickinformationChangeListener> fListeners;
	
	/**
	 * This is an inner class, so each entry belongs to one Quickinformation and its setters notify
	 * that instance's listeners; create entries with outer.new QuickEntry(kind, title).
	 */
	public class QuickEntry {
		public String getId() {
			return fId;
		}
		public String getKind() {
			return fKind;
		}
		public String getTitle() {
			return fTitle;
		}
		
		public void setKind(String kind) {
			fKind = kind;
			notifyListeners(this);
		}
		public void setTitle(String title) {
			fTitle = title;
			notifyListeners(this);
		}
		public String getProperty(String key) {
			return fProperties.get(key);
		}
		public void setProperty(String key, String value) {
			fProperties.put(key, value);
			notifyListeners(this);
		}
		/**
		 * Returns the live map; changes made through it do not notify listeners.
		 */
		public Map<String, String> getProperties() {
			return fProperties;
		}
		public Set<String> getPropertyKeys() {
			return fProperties.keySet();
		}
		public QuickEntry(String kind, String title) {
			fKind = kind;
			fTitle = title;
			// The id is a fresh random UUID and the manager never writes it, so an entry gets a
			// new id each time it is created or loaded.
			fId = UUID.randomUUID().toString();
		}
		/**
		 * A null map is replaced by an empty one so that later get and put calls work; a map that
		 * is given is used directly, not copied.
		 */
		private void setProperties(Map<String, String> properties) {
			if (properties == null) {
				fProperties = new HashMap<String, String>();
			} else {
				fProperties = properties;
			}
			notifyListeners(null);
		}
		private String fKind;
		private String fTitle;
		private String fId;
		private Map<String, String> fProperties = new HashMap<String, String>();
	}
	
	public static class QuickinformationChangeEvent {
		public QuickinformationChangeEvent(Object changed) {
			fChanged = changed;
		}
		public Object getChanged() {
			return fChanged;
		}
		private Object fChanged; 
	}
	
	public interface QuickinformationChangeListener {
		public void quickinformationChanged(QuickinformationChangeEvent event);
	}
	
	public Quickinformation(String id) {
		// Only the entry list is wrapped as synchronized; the listener list is a plain ArrayList.
		fEntries = Collections.synchronizedList(new ArrayList<QuickEntry>());
		fListeners = new ArrayList<QuickinformationChangeListener>();
		fId = id;
	}
	
	@Override
	public String getIdentifier() {
		return fId;
	}
	
	public String getId() {
		return fId;
	}

	public void addPresentation(QuickEntry newEntry, QuickEntry beforeIt) {
		// Inserts right after beforeIt: with entries A and B and beforeIt A, the new entry lands
		// at index 1, between A and B. If beforeIt is null or not in the list, the entry is
		// appended.
		if (beforeIt != null && fEntries.indexOf(beforeIt) > -1) {
			fEntries.add(fEntries.indexOf(beforeIt) + 1, newEntry);
		} else {
			fEntries.add(newEntry);
		}
		notifyListeners(newEntry);
	}
	
	public void addPresentation(QuickEntry entry) {
		fEntries.add(entry);
		notifyListeners(entry);
	}
	
	public void removePresentation(QuickEntry entry) {
		// Listeners are notified even if the entry was not in the list.
		fEntries.remove(entry);
		notifyListeners(entry);
	}

	@Override
	public List<Object> getCurrentObjects() {
		// Returns a read-only view of the live list, so later changes show through it.
		return Collections.unmodifiableList(fEntries);
	}

	@Override
	public String getObjectsId(Object object) {
		if (object instanceof QuickEntry) {
			return ((QuickEntry) object).getId();
		} else {
			return null;
		}
	}
	
	@Override
	public void moveTo(int location, Object object) {
		if (object instanceof QuickEntry) {
			QuickEntry entry = (QuickEntry) object;
			// Removes first and then inserts at location in the shortened list; moving A in A, B,
			// C to location 2 gives B, C, A. For an entry already in the list, location must lie
			// between 0 and the original size minus one, or add throws IndexOutOfBoundsException.
			fEntries.remove(entry);
			fEntries.add(location, entry);
			notifyListeners(entry);
		}
	}

	@Override
	public int indexOf(Object object) {
		if (object instanceof QuickEntry) {
			return fEntries.indexOf((QuickEntry)object);
		}
		return -1;
	}
	
	public List<QuickEntry> getPresentations() {
		// Returns the live list; callers that change it directly bypass listener notification.
		return fEntries;
	}
	
	public void notifyListeners(Object changed) {
		QuickinformationChangeEvent event = new QuickinformationChangeEvent(changed);
		// Listeners run synchronously in the order they were registered; adding or removing a
		// listener from inside a callback may throw ConcurrentModificationException.
		for (QuickinformationChangeListener listener : fListeners) {
			listener.quickinformationChanged(event);
		}
	}

	public void addListener(QuickinformationChangeListener listener) {
		fListeners.add(listener);
	}
	
	public void removeListener(QuickinformationChangeListener listener) {
		fListeners.remove(listener);
	}

	public Quickinformation duplicate(String id) {
		Quickinformation copy = new Quickinformation(id);
		for (QuickEntry entry : fEntries) {
			// Copies only the kind and title; the new entry gets its own UUID.
			QuickEntry e = copy.new QuickEntry(entry.getKind(), entry.getTitle());
			if (entry.getProperties() != null) {
				// Each copied entry gets its own property map, so editing the duplicate leaves the
				// original untouched.
				e.setProperties(new HashMap<String, String>(entry.getProperties()));
			} else {
				e.setProperties(new HashMap<String, String>());
			}
			copy.addPresentation(e);
		}
		return copy;
	}
}
