package com.ibm.team.workitem.ide.ui.internal;

import java.util.Comparator;

import com.ibm.icu.text.Collator;

/**
 * Compares the labels of viewer elements in the user's locale, ignoring case differences, so
 * lists sort the way the user reads them.
 */
public final class StringComparator {

	private StringComparator() {
	}

	/**
	 * @return a new comparator of strings by the locale's collation rules (secondary strength:
	 *         accents count, case does not); equal ones are ordered by their plain text
	 */
	public static Comparator<String> createComparator() {
		final Collator collator= Collator.getInstance();
		collator.setStrength(Collator.SECONDARY);
		return new Comparator<String>() {
			public int compare(String s1, String s2) {
				int result= collator.compare(s1, s2);
				// Strings the collator treats as equal, such as "a" and "A", are still ordered by
				// their characters, so the comparator returns 0 only for equal strings.
				return result != 0 ? result : s1.compareTo(s2);
			}
		};
	}
}
