// Stand-in for the team platform's html attribute type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

public class HTMLAttributeType extends com.ibm.team.workitem.common.model.AttributeType {

	/** The tags the plain HTML types hold: bold, italic, underline, strike, links and line breaks. */
	private static final java.util.Set<String> PLAIN_TAGS = new java.util.HashSet<String>(java.util.Arrays.asList("b", "i", "u", "s", "strike", "a", "br")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/** Whether the HTML holds extended rich text: any tag the plain HTML types do not hold. */
	public static boolean hasExtendedRichText(String html) {
		if (html == null)
			return false;
		java.util.regex.Matcher tags = java.util.regex.Pattern.compile("<\\s*/?\\s*([A-Za-z][A-Za-z0-9]*)").matcher(html); //$NON-NLS-1$
		while (tags.find()) {
			if (!PLAIN_TAGS.contains(tags.group(1).toLowerCase()))
				return true;
		}
		return false;
	}
}
