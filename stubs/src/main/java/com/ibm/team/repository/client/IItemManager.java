// Stand-in for the team platform's item manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IItemType;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IItemManager {

	/** Flags of the fetch methods: DEFAULT may answer from the cache, REFRESH reads the current state. */
	int DEFAULT = 0;
	int REFRESH = 1;

	ITeamRepository teamRepository();

	IItem fetchCompleteItem(IItemHandle handle, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	List fetchCompleteItems(List handles, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	IItem fetchPartialItem(IItemHandle handle, int flags, Set properties, IProgressMonitor monitor) throws TeamRepositoryException;

	void addItemChangeListener(IItemType itemType, ISharedItemChangeListener listener);

	void removeItemChangeListener(IItemType itemType, ISharedItemChangeListener listener);

	/** The current states of the items of the type that this client holds (the in-memory repository holds all). */
	List getKnownSharedItems(IItemType itemType);

	IItem getSharedItemIfKnown(IItemHandle handle);

	/** Reads the current states of the items again (their listeners hear of changes). */
	List refreshSharedItems(List items, IProgressMonitor monitor) throws TeamRepositoryException;

	/** fetchPartialItem with the properties in any collection. */
	default IItem fetchPartialItem(IItemHandle handle, int flags, java.util.Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchPartialItem(handle, flags, new java.util.HashSet<Object>(properties), monitor);
	}
}
