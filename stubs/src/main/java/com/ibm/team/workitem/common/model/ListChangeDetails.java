// Stand-in for the team platform's list change details (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class ListChangeDetails<T> {

	private final java.util.List<T> fAdded;
	private final java.util.List<T> fRemoved;

	/** The elements a change added to and removed from a list attribute. */
	public ListChangeDetails(java.util.List<T> added, java.util.List<T> removed) {
		fAdded = added;
		fRemoved = removed;
	}

	public java.util.List<T> getAdded() {
		return fAdded;
	}

	public java.util.List<T> getRemoved() {
		return fRemoved;
	}
}
