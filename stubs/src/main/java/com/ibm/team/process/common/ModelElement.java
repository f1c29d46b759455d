// Stand-in for the team platform's model element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModelElement {

	// Stand-in: a read view of one element of a process specification (the DOM element it wraps).
	private final Element fElement;

	public ModelElement(Element element) {
		fElement = element;
	}

	public String getName() {
		return fElement.getNodeName();
	}

	/** The attribute's value, or null when the element does not have it. */
	public String getAttribute(String name) {
		return fElement.hasAttribute(name) ? fElement.getAttribute(name) : null;
	}

	public ModelElement[] getChildElements() {
		List<ModelElement> children = new ArrayList<ModelElement>();
		for (Node n = fElement.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				children.add(new com.ibm.team.process.internal.common.model.AbstractElement((Element) n));
		return children.toArray(new ModelElement[0]);
	}

	public String getCharacterData() {
		return fElement.getTextContent();
	}

	public Element getElement() {
		return fElement;
	}
}
