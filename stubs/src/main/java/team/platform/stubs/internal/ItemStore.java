// Stand-in for the team platform's server-side item storage: the current and past states of every item of one repository.
package team.platform.stubs.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The states an item has had, oldest first; the last one is current. Stored states are frozen
 * copies: a save stores a copy of the working copy under a new state id, refused with a
 * StaleDataException when the working copy was made from a state that is no longer current.
 */
public class ItemStore {

	private final Object fOrigin;
	private final Map<UUID, List<Auditable>> fStates = new LinkedHashMap<UUID, List<Auditable>>();
	private final List<Consumer<Auditable>> fListeners = new CopyOnWriteArrayList<Consumer<Auditable>>();
	private int fLastWorkItemId;
	private int fLastAttachmentId;

	public ItemStore(Object origin) {
		fOrigin = origin;
	}

	/** The current state, or null when the item does not exist (or was deleted). */
	public synchronized Auditable current(UUID itemId) {
		List<Auditable> states = fStates.get(itemId);
		return states == null || states.isEmpty() ? null : states.get(states.size() - 1);
	}

	public Auditable fetch(IItemHandle handle) throws ItemNotFoundException {
		Auditable item = current(handle.getItemId());
		if (item == null || (handle.getItemType() != null && item.getItemType() != handle.getItemType()))
			throw new ItemNotFoundException(handle.toString());
		return item;
	}

	/** The state with the given state id, or null. */
	public synchronized Auditable state(UUID itemId, UUID stateId) {
		List<Auditable> states = fStates.get(itemId);
		if (states != null)
			for (Auditable state : states)
				if (state.getStateId().equals(stateId))
					return state;
		return null;
	}

	/** All states of an item, oldest first. */
	public synchronized List<Auditable> history(UUID itemId) {
		List<Auditable> states = fStates.get(itemId);
		return states == null ? Collections.<Auditable> emptyList() : new ArrayList<Auditable>(states);
	}

	/** The current states of all items of a type, in the order they were first stored. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> all(IItemType type) {
		List<T> result = new ArrayList<T>();
		for (List<Auditable> states : fStates.values()) {
			Auditable item = states.isEmpty() ? null : states.get(states.size() - 1);
			if (item != null && item.getItemType() == type)
				result.add((T) item);
		}
		return result;
	}

	/** Stores a new item or a changed working copy, and returns the stored state. */
	public Auditable save(Auditable workingCopy) throws StaleDataException {
		Auditable stored;
		synchronized (this) {
			Auditable current = current(workingCopy.getItemId());
			if (current != null && !workingCopy.isNewItem() && workingCopy.getWorkingCopyPredecessor() != null
					&& !workingCopy.getWorkingCopyPredecessor().equals(current.getStateId()))
				throw new StaleDataException(workingCopy.toString());
			stored = workingCopy.copy();
			stored.stored(UUID.generate(), fOrigin);
			List<Auditable> states = fStates.get(stored.getItemId());
			if (states == null)
				fStates.put(stored.getItemId(), states = new ArrayList<Auditable>());
			states.add(stored);
		}
		for (Consumer<Auditable> listener : fListeners)
			listener.accept(stored);
		return stored;
	}

	/** Removes an item; its handle no longer resolves. */
	public void delete(IItemHandle handle) throws ItemNotFoundException {
		Auditable removed;
		synchronized (this) {
			removed = current(handle.getItemId());
			if (removed == null)
				throw new ItemNotFoundException(handle.toString());
			fStates.remove(handle.getItemId());
		}
		for (Consumer<Auditable> listener : fListeners)
			listener.accept(removed);
	}

	private final Map<UUID, List<List<ILink>>> fLinkChanges = new java.util.HashMap<UUID, List<List<ILink>>>();

	/** Keeps the links that the save which stored the state added and removed (the item's link history). */
	public synchronized void linksSaved(UUID stateId, List<ILink> added, List<ILink> removed) {
		fLinkChanges.put(stateId, java.util.Arrays.<List<ILink>> asList(new ArrayList<ILink>(added), new ArrayList<ILink>(removed)));
	}

	/** The links that the save which stored the state added (first list) and removed (second list). */
	public synchronized List<List<ILink>> linksSaved(UUID stateId) {
		List<List<ILink>> changes = fLinkChanges.get(stateId);
		return changes != null ? changes : java.util.Arrays.<List<ILink>> asList(Collections.<ILink> emptyList(), Collections.<ILink> emptyList());
	}

	public synchronized int nextWorkItemId() {
		return ++fLastWorkItemId;
	}

	public synchronized int nextAttachmentId() {
		return ++fLastAttachmentId;
	}

	/** Keeps the number counters above the numbers of loaded items. */
	public synchronized void usedIds(int workItemId, int attachmentId) {
		fLastWorkItemId = Math.max(fLastWorkItemId, workItemId);
		fLastAttachmentId = Math.max(fLastAttachmentId, attachmentId);
	}

	/** Told of every stored or deleted item (the stored state, or the last state of a deleted one). */
	public void addListener(Consumer<Auditable> listener) {
		fListeners.add(listener);
	}

	public void removeListener(Consumer<Auditable> listener) {
		fListeners.remove(listener);
	}
}
