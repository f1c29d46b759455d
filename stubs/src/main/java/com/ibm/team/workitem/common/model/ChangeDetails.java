// Stand-in for the team platform's change details (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class ChangeDetails {

	private final Object fOldValue;
	private final Object fNewValue;

	/** The value of an attribute before and after a change. */
	public ChangeDetails(Object oldValue, Object newValue) {
		fOldValue = oldValue;
		fNewValue = newValue;
	}

	public Object getOldValue() {
		return fOldValue;
	}

	public Object getNewValue() {
		return fNewValue;
	}
}
