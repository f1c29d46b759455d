// Stand-in for the team platform's markup builder (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class MarkupBuilder {

	// Stand-in: builds XML markup (escaped text, paragraphs, emphasis, links, lists).
	private final StringBuilder fXML = new StringBuilder();

	public MarkupBuilder plain(String text) {
		fXML.append(com.ibm.team.foundation.common.text.XMLString.createFromPlainText(text).getXMLText());
		return this;
	}

	private MarkupBuilder element(String name, MarkupBuilder content) {
		fXML.append('<').append(name).append('>').append(content.fXML).append("</").append(name).append('>'); //$NON-NLS-1$
		return this;
	}

	public MarkupBuilder p(MarkupBuilder content) {
		return element("p", content); //$NON-NLS-1$
	}

	public MarkupBuilder strong(MarkupBuilder content) {
		return element("strong", content); //$NON-NLS-1$
	}

	public MarkupBuilder ul(MarkupBuilder items) {
		return element("ul", items); //$NON-NLS-1$
	}

	public MarkupBuilder li(String text) {
		return element("li", new MarkupBuilder().plain(text)); //$NON-NLS-1$
	}

	public MarkupBuilder li(MarkupBuilder content) {
		return element("li", content); //$NON-NLS-1$
	}

	public MarkupBuilder a(String text, String href) {
		fXML.append("<a href=\"").append(com.ibm.team.foundation.common.text.XMLString.createFromPlainText(href).getXMLText()).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
		plain(text);
		fXML.append("</a>"); //$NON-NLS-1$
		return this;
	}

	public com.ibm.team.foundation.common.text.XMLString getXMLString() {
		return com.ibm.team.foundation.common.text.XMLString.createFromXMLText(fXML.toString());
	}
}
