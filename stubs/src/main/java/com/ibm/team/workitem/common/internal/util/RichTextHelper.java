// Stand-in for the team platform's rich text helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class RichTextHelper {

	/** The number of img tags in the HTML. */
	public static int getImgTagCount(String html) throws java.io.IOException {
		if (html == null)
			return 0;
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("<\\s*img[\\s>/]", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(html); //$NON-NLS-1$
		int count = 0;
		while (matcher.find())
			count++;
		return count;
	}
}
