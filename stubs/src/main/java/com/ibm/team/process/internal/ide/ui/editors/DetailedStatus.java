// Stand-in for the team platform's detailed status (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.core.runtime.Status;

/** A status with a title, a short message (the status message) and a longer explanation. */
public class DetailedStatus extends Status {

	private final String fTitle;
	private final String fDetails;

	public DetailedStatus(int severity, String pluginId, int code, String title, String message, String details, Throwable exception) {
		super(severity, pluginId, code, message, exception);
		fTitle = title;
		fDetails = details;
	}

	public String getTitle() {
		return fTitle;
	}

	public String getDetails() {
		return fDetails;
	}
}
