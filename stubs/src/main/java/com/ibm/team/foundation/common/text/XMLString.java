// Stand-in for the team platform's xml string (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.text;

public class XMLString {

	public static final XMLString EMPTY = new XMLString(""); //$NON-NLS-1$

	private final String fXMLText;

	private XMLString(String xmlText) {
		fXMLText = xmlText;
	}

	public static XMLString createFromXMLText(String xmlText) {
		return xmlText == null || xmlText.isEmpty() ? EMPTY : new XMLString(xmlText);
	}

	public static XMLString createFromPlainText(String plainText) {
		if (plainText == null || plainText.isEmpty())
			return EMPTY;
		StringBuilder b = new StringBuilder();
		for (char c : plainText.toCharArray()) {
			switch (c) {
			case '<': b.append("&lt;"); break; //$NON-NLS-1$
			case '>': b.append("&gt;"); break; //$NON-NLS-1$
			case '&': b.append("&amp;"); break; //$NON-NLS-1$
			case '"': b.append("&quot;"); break; //$NON-NLS-1$
			case '\n': b.append("<br/>"); break; //$NON-NLS-1$
			default: b.append(c);
			}
		}
		return new XMLString(b.toString());
	}

	public String getXMLText() {
		return fXMLText;
	}

	/** The text without markup: line breaks for <br/> and block ends, entities decoded. */
	public String getPlainText() {
		String s = fXMLText.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replaceAll("<[^>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XMLString && ((XMLString) obj).fXMLText.equals(fXMLText);
	}

	@Override
	public int hashCode() {
		return fXMLText.hashCode();
	}

	@Override
	public String toString() {
		return fXMLText;
	}
}
