// Stand-in for the team platform's item manager: fetches the current state of items from the repository's store.
package team.platform.stubs.internal;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PlatformUI;

public class ItemManager implements IItemManager {

	private final TeamRepository fRepository;

	public ItemManager(TeamRepository repository) {
		fRepository = repository;
	}

	/** Each listener hears of every stored or deleted item of its type, one event at a time, in the UI thread when there is one. */
	public void addItemChangeListener(IItemType itemType, ISharedItemChangeListener listener) {
		Consumer<Auditable> storeListener = item -> {
			if (item.getItemType() != itemType)
				return;
			ISharedItemChangeEvent event = new ISharedItemChangeEvent() {
				public IItem getSharedItem() {
					return (IItem) item;
				}
			};
			Runnable tell = () -> listener.itemsChanged(Collections.singletonList(event));
			if (PlatformUI.isWorkbenchRunning())
				PlatformUI.getWorkbench().getDisplay().asyncExec(tell);
			else
				tell.run();
		};
		fListeners.put(listener, storeListener);
		fRepository.store().addListener(storeListener);
	}

	public void removeItemChangeListener(IItemType itemType, ISharedItemChangeListener listener) {
		// The item type is ignored in this stub, so the listener is removed by itself alone,
		// whatever type it was added for.
		Consumer<Auditable> storeListener = fListeners.remove(listener);
		if (storeListener != null)
			fRepository.store().removeListener(storeListener);
	}

	@SuppressWarnings("rawtypes")
	public List getKnownSharedItems(IItemType itemType) {
		return fRepository.store().all(itemType);
	}

	public IItem getSharedItemIfKnown(IItemHandle handle) {
		return (IItem) fRepository.store().current(handle.getItemId());
	}

	/** The current states of the items (gone ones left out). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List refreshSharedItems(List items, IProgressMonitor monitor) throws TeamRepositoryException {
		List result = new ArrayList();
		for (Object item : items) {
			Object current = fRepository.store().current(((IItemHandle) item).getItemId());
			if (current != null)
				result.add(current);
		}
		return result;
	}

	private final Map<ISharedItemChangeListener, Consumer<Auditable>> fListeners = new ConcurrentHashMap<ISharedItemChangeListener, Consumer<Auditable>>();

	public ITeamRepository teamRepository() {
		return fRepository;
	}

	/** Stored states are shared and frozen; there is no stale cache, so DEFAULT and REFRESH agree. */
	public IItem fetchCompleteItem(IItemHandle handle, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IItem) fRepository.store().fetch(handle);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List fetchCompleteItems(List handles, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		List result = new ArrayList();
		for (Object handle : handles)
			result.add(fetchCompleteItem((IItemHandle) handle, flags, monitor));
		return result;
	}

	@SuppressWarnings("rawtypes")
	public IItem fetchPartialItem(IItemHandle handle, int flags, Set properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchCompleteItem(handle, flags, monitor);
	}
}
