// Stand-in for the team platform's abstract element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model;

public class AbstractElement extends com.ibm.team.process.common.ModelElement implements com.ibm.team.process.common.IProcessConfigurationElement, com.ibm.team.process.common.IProcessConfigurationData {

	// Stand-in: every element of a process specification read by the stand-ins is an AbstractElement.
	public AbstractElement(org.w3c.dom.Element element) {
		super(element);
	}

	protected AbstractElement() {
		super(null);
	}

	@Override
	public AbstractElement[] getChildElements() {
		com.ibm.team.process.common.ModelElement[] children = super.getChildElements();
		return java.util.Arrays.copyOf(children, children.length, AbstractElement[].class);
	}

	/** Sets (or, for null, removes) an attribute of the element. */
	public void modifyAttribute(String name, String value) {
		if (value == null)
			getElement().removeAttribute(name);
		else
			getElement().setAttribute(name, value);
	}

	/** Appends the child's element to this element (taken into this element's document when needed). */
	public void addChildElement(AbstractElement child) {
		org.w3c.dom.Node node = child.getElement();
		if (node.getOwnerDocument() != getElement().getOwnerDocument())
			node = getElement().getOwnerDocument().importNode(node, true);
		getElement().appendChild(node);
	}

	/** Removes the child's element from this element. */
	public void removeChildElement(AbstractElement child) {
		for (org.w3c.dom.Node n = getElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n == child.getElement() || n.isSameNode(child.getElement())) {
				getElement().removeChild(n);
				return;
			}
		}
	}

	/** The child elements (each an AbstractElement). */
	public AbstractElement[] getChildren() {
		return getChildElements();
	}

	/** The parent element, or null for the document element. */
	public AbstractElement getParent() {
		return getElement().getParentNode() instanceof org.w3c.dom.Element ? new AbstractElement((org.w3c.dom.Element) getElement().getParentNode()) : null;
	}

	/** As configuration data (a configuration-data element): its child elements. */
	public com.ibm.team.process.common.IProcessConfigurationElement[] getElements() {
		return getChildren();
	}
}
