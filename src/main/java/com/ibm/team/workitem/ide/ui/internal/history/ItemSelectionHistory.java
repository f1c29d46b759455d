package com.ibm.team.workitem.ide.ui.internal.history;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The items a user chose most recently, newest first, at most getMaxSize() of them. Entries may be
 * handles (read from storage) until resolveHistory replaces them by the items.
 */
public abstract class ItemSelectionHistory {

	/**
	 * Every access locks this list itself. Subclasses that change it must do the same.
	 */
	protected final List<IItemHandle> fHistory = new ArrayList<IItemHandle>();
	/**
	 * Volatile, so other threads see the flag without taking the lock.
	 */
	private volatile boolean fResolving;

	/** Replaces the handles by their items and drops the entries that no longer apply. */
	public abstract void resolveHistory(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/** True for the item that stands for "no value"; it is not remembered. */
	protected abstract boolean isNullItem(IItem item);

	protected abstract int getSize();

	protected abstract void setSize(int size);

	public boolean isResolving() {
		return fResolving;
	}

	protected void setResolving(boolean resolving) {
		fResolving = resolving;
	}

	public int getCurrentSize() {
		synchronized (fHistory) {
			return fHistory.size();
		}
	}

	/**
	 * The bound comes from getSize. addLast does not trim the list to it.
	 */
	public int getMaxSize() {
		return getSize();
	}

	/** Adds an entry as the oldest one, unless it is there already. */
	public void addLast(IItemHandle handle) {
		synchronized (fHistory) {
			// Duplicates are detected by item id, so a handle and its resolved item count as the
			// same entry.
			if (!historyContains(handle))
				fHistory.add(handle);
		}
	}

	public boolean historyContains(IItemHandle handle) {
		synchronized (fHistory) {
			for (IItemHandle entry : fHistory)
				if (entry.sameItemId(handle))
					return true;
			return false;
		}
	}

	/** True while some entry is a handle that resolveHistory has not replaced yet. */
	public boolean hasUnresolvedEntries() {
		synchronized (fHistory) {
			for (IItemHandle entry : fHistory)
				if (!(entry instanceof IItem))
					return true;
			return false;
		}
	}

	/** The resolved entries, newest first. */
	public IItem[] getHistory() {
		synchronized (fHistory) {
			List<IItem> result = new ArrayList<IItem>();
			for (IItemHandle entry : fHistory)
				if (entry instanceof IItem)
					result.add((IItem) entry);
			// Unresolved handles are left out, so the array can be shorter than getCurrentSize().
			return result.toArray(new IItem[result.size()]);
		}
	}

	/** All entries as they are, resolved or not, newest first. */
	public List<IItemHandle> getRawValues() {
		synchronized (fHistory) {
			// A copy, so callers can iterate it without holding the lock while the history
			// changes.
			return new ArrayList<IItemHandle>(fHistory);
		}
	}
}
