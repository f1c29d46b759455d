/*
 * Tracks, for a set of work items, how many of them each contributor is subscribed to, and which
 * contributors were added, removed or assigned to all items during editing. addFromWorkItem is
 * called once per loaded work item to build the counts and the total. add, remove and assignToAll
 * then change the counts and record the edit in one of three sets, which hasChanges and the
 * getters expose. isCommon compares a contributor's count with the total.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.common.IContributor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A set of all subscribers on a set of work items and information about changes made.
 */
public class SubscriptionInfoSet {

	// contributor -> number of work items the contributor is subscribed to
	private final Map<IContributor, Integer> fAllContributors;
	/**
	 * Counts the addFromWorkItem calls; as an Integer, isCommon compares it with map values
	 * through equals.
	 */
	private Integer fWorkItemsCount;
	private final Set<IContributor> fAssignedToAll;
	private final Set<IContributor> fAdded;
	private final Set<IContributor> fRemoved;

	public SubscriptionInfoSet() {
		fAllContributors = new HashMap<IContributor, Integer>();
		fAssignedToAll = new HashSet<IContributor>();
		fAdded = new HashSet<IContributor>();
		fRemoved = new HashSet<IContributor>();
		fWorkItemsCount = 0;
	}

	public void remove(IContributor contributor) {
		fAllContributors.remove(contributor);
		fAssignedToAll.remove(contributor);
		fAdded.remove(contributor);
		// Removal drops the contributor's count and any pending add or assign-to-all, then records
		// the removal.
		fRemoved.add(contributor);
	}

	public void assignToAll(IContributor contributor) {
		// A repeated assign is a no-op; setting the count to the total makes isCommon true.
		if (!fAssignedToAll.contains(contributor)) {
			fAssignedToAll.add(contributor);
			fAllContributors.put(contributor, fWorkItemsCount);
		}
	}

	public void add(IContributor contributor) {
		fAdded.add(contributor);
		// An added contributor counts as subscribed to every item, and adding again undoes an
		// earlier removal.
		fAllContributors.put(contributor, fWorkItemsCount);
		fRemoved.remove(contributor);
	}

	public void addFromWorkItem(Collection<IContributor> contributors) {
		// Items with {A, B} and {A} give A a count of 2, B a count of 1 and a total of 2.
		fWorkItemsCount++;
		for (IContributor contributor : contributors) {
			Integer i = fAllContributors.get(contributor);
			if (i == null) {
				i = 0;
			}
			fAllContributors.put(contributor, i + 1);
		}
	}

	public Set<IContributor> getAssignedToAll() {
		return Collections.unmodifiableSet(fAssignedToAll);
	}

	public Set<IContributor> getAdded() {
		return Collections.unmodifiableSet(fAdded);
	}

	public Set<IContributor> getRemoved() {
		return Collections.unmodifiableSet(fRemoved);
	}

	public IContributor[] getContributors() {
		Set<IContributor> keySet = fAllContributors.keySet();
		return keySet.toArray(new IContributor[keySet.size()]);
	}

	public int getWorkItemCount(IContributor contributor) {
		Integer result = fAllContributors.get(contributor);
		// A contributor not in the map counts as 0.
		return result != null ? result : 0;
	}

	public int getWorkItemsCount() {
		return fWorkItemsCount;
	}

	public boolean hasChanges() {
		if (fAssignedToAll.size() > 0 || fAdded.size() > 0 || fRemoved.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean contains(IContributor contributor) {
		return fAllContributors.keySet().contains(contributor);
	}

	public boolean isCommon(IContributor contributor) {
		// A contributor not in the map gives null and never matches, so it is not common.
		return fWorkItemsCount.equals(fAllContributors.get(contributor));
	}

	public boolean isCommon(Collection<IContributor> contributors) {
		for (IContributor current : contributors) {
			if (!isCommon(current)) {
				return false;
			}
		}
		// An empty collection returns false, so an empty selection is never common.
		return !contributors.isEmpty();
	}

}
