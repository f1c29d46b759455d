// Stand-in for the team platform's html template utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.emailtemplates;

public class HtmlTemplateUtils {

	/**
	 * The plain text template of an HTML template: line breaks for br, p, div, li and tr, the tags
	 * dropped, the character entities decoded, the ${...} variables kept.
	 */
	public static String HTMLTemplateToPlainTextTemplate(String html) {
		if (html == null)
			return ""; //$NON-NLS-1$
		String text = html.replaceAll("(?i)<br\\s*/?>", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replaceAll("(?i)</(p|div|li|tr|h[1-6])\\s*>", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replaceAll("<[^>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
		return text.trim();
	}
}
