// Stand-in for the team platform's references change details (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class ReferencesChangeDetails {

	/* What a change of a work item's links added and removed (the details of a "references" change). */
	private final java.util.List<com.ibm.team.links.common.IReference> fAdded;
	private final java.util.List<com.ibm.team.links.common.IReference> fRemoved;

	public ReferencesChangeDetails(java.util.List<com.ibm.team.links.common.IReference> added, java.util.List<com.ibm.team.links.common.IReference> removed) {
		fAdded = added;
		fRemoved = removed;
	}

	public java.util.List<com.ibm.team.links.common.IReference> getAdded() {
		return fAdded;
	}

	public java.util.List<com.ibm.team.links.common.IReference> getRemoved() {
		return fRemoved;
	}

	/** These details as the event hands them out (adaptable to ReferencesChangeDetails). */
	public org.eclipse.core.runtime.IAdaptable asAdaptable() {
		return new org.eclipse.core.runtime.IAdaptable() {
			public <T> T getAdapter(Class<T> adapter) {
				return adapter.isInstance(ReferencesChangeDetails.this) ? adapter.cast(ReferencesChangeDetails.this) : null;
			}
		};
	}
}
