// Stand-in for the team platform's nls (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common;

public class NLS {

	/** Fills the {0}, {1}... placeholders of the message with the bindings. */
	public static String bind(String message, Object... bindings) {
		return org.eclipse.osgi.util.NLS.bind(message, bindings);
	}
}
