// Stand-in for the team platform's separated string list (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.Collection;

/** A list of strings kept in one string, separated by commas; commas and backslashes in the strings are escaped with a backslash. */
public class SeparatedStringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public SeparatedStringList() {
	}

	/** Reads a string written by getSeparatedString(). */
	public SeparatedStringList(String separated) {
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < separated.length(); i++) {
			char c = separated.charAt(i);
			if (c == '\\' && i + 1 < separated.length()) {
				current.append(separated.charAt(++i));
			} else if (c == ',') {
				add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		add(current.toString());
	}

	public String getSeparatedString() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0)
				b.append(',');
			b.append(get(i).replace("\\", "\\\\").replace(",", "\\,")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return b.toString();
	}

	/** The values' texts joined by ", " (e.g. the tags of a work item). */
	public static String toCommaSeparatedValue(Collection<?> values) {
		StringBuilder b = new StringBuilder();
		for (Object value : values) {
			if (b.length() > 0)
				b.append(", "); //$NON-NLS-1$
			b.append(value);
		}
		return b.toString();
	}
}
