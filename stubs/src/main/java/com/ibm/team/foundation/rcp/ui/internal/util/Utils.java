// Stand-in for the team platform's utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.internal.util;

public class Utils {

	/** The HTML with every character outside ASCII written as a numeric character reference (what the HTML clipboard format takes). */
	public static String escapeForHTMLTransfer(String html) {
		StringBuilder b = new StringBuilder(html.length());
		for (int i = 0; i < html.length(); i++) {
			int c = html.codePointAt(i);
			if (c > 127)
				b.append("&#").append(c).append(';'); //$NON-NLS-1$
			else
				b.append((char) c);
			if (Character.isSupplementaryCodePoint(c))
				i++;
		}
		return b.toString();
	}
}
