// Stand-in for the team platform's nls (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.util;

public class NLS {

	/**
	 * Fills the {0}, {1}... placeholders of the message with the bindings (org.eclipse.osgi.util.NLS
	 * does the formatting); a first binding that is an array stands for its elements.
	 */
	public static String bind(String message, Object binding, Object... bindings) {
		java.util.List<Object> all = new java.util.ArrayList<Object>();
		if (binding instanceof Object[])
			all.addAll(java.util.Arrays.asList((Object[]) binding));
		else
			all.add(binding);
		if (bindings != null)
			all.addAll(java.util.Arrays.asList(bindings));
		return org.eclipse.osgi.util.NLS.bind(message, all.toArray());
	}
}
