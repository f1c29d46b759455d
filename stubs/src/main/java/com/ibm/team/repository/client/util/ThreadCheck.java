// Stand-in for the team platform's thread check (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client.util;

public class ThreadCheck {

	/** True on the UI thread, where calls that may wait for the server are not to be made. */
	public static boolean longOpsProhibited() {
		return org.eclipse.swt.widgets.Display.getCurrent() != null;
	}
}
