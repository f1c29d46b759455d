// Stand-in for the team platform's working copy change event (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client.workingcopies;

public class WorkingCopyChangeEvent {

	private final Object fSource;
	private final String fProperty;
	private final Object fOldValue;
	private final Object fNewValue;

	public WorkingCopyChangeEvent(Object source, String property, Object oldValue, Object newValue) {
		fSource = source;
		fProperty = property;
		fOldValue = oldValue;
		fNewValue = newValue;
	}

	/** The working copy that changed. */
	public Object getSource() {
		return fSource;
	}

	/** What changed, e.g. "processAttachments.add". */
	public String getProperty() {
		return fProperty;
	}

	public Object getOldValue() {
		return fOldValue;
	}

	public Object getNewValue() {
		return fNewValue;
	}
}
