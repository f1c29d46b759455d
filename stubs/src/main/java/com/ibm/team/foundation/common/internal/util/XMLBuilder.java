// Stand-in for the team platform's xml builder (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.internal.util;

import com.ibm.team.foundation.common.text.XMLString;

/** Builds markup: xml(...) appends markup as given, plain(...) appends text escaped for markup. */
public class XMLBuilder {

	private final StringBuilder fBuffer = new StringBuilder();

	public XMLBuilder xml(String xml) {
		fBuffer.append(xml);
		return this;
	}

	public XMLBuilder plain(String plain) {
		if (plain != null)
			fBuffer.append(XMLString.createFromPlainText(plain).getXMLText().replace("<br/>", "\n").replace("'", "&#39;")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return this;
	}

	public XMLBuilder append(XMLString xml) {
		if (xml != null)
			fBuffer.append(xml.getXMLText());
		return this;
	}

	public int length() {
		return fBuffer.length();
	}

	public XMLString getXMLString() {
		return XMLString.createFromXMLText(fBuffer.toString());
	}

	@Override
	public String toString() {
		return fBuffer.toString();
	}
}
