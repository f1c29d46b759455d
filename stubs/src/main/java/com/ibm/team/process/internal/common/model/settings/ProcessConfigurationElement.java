// Stand-in for the team platform's process configuration element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model.settings;

public class ProcessConfigurationElement extends com.ibm.team.process.internal.common.model.AbstractElement {

	/**
	 * A new element with the given name (in the parent's document, not yet added to it; in a
	 * document of its own without a parent), with the given attributes.
	 */
	public ProcessConfigurationElement(com.ibm.team.process.internal.common.model.AbstractElement parent, String namespaceURI, String name,
			java.util.Map<String, String> attributes) {
		super(create(parent, namespaceURI, name));
		if (attributes != null)
			for (java.util.Map.Entry<String, String> attribute : attributes.entrySet())
				modifyAttribute(attribute.getKey(), attribute.getValue());
	}

	private static org.w3c.dom.Element create(com.ibm.team.process.internal.common.model.AbstractElement parent, String namespaceURI, String name) {
		org.w3c.dom.Document document;
		if (parent != null) {
			document = parent.getElement().getOwnerDocument();
		} else {
			try {
				document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			} catch (javax.xml.parsers.ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
		return namespaceURI == null ? document.createElement(name) : document.createElementNS(namespaceURI, name);
	}
}
