// Stand-in for the team platform's list change details (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class ListChangeDetails<T> extends ChangeDetails implements org.eclipse.core.runtime.IAdaptable {

	private final java.util.List<T> fAdded;
	private final java.util.List<T> fRemoved;

	/** The elements a change added to and removed from a list attribute, and the list before and after it (ChangeDetails). */
	public ListChangeDetails(java.util.List<T> added, java.util.List<T> removed, java.util.List<T> oldValue, java.util.List<T> newValue) {
		super(oldValue, newValue);
		fAdded = added;
		fRemoved = removed;
	}

	public java.util.List<T> getAdded() {
		return fAdded;
	}

	public java.util.List<T> getRemoved() {
		return fRemoved;
	}

	public <A> A getAdapter(Class<A> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
