// Stand-in for the team platform's abstract element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model;

public class AbstractElement extends com.ibm.team.process.common.ModelElement {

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
}
