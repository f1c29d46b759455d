// Stand-in for the team platform's data element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common.model.specification;

public class DataElement extends com.ibm.team.process.internal.common.model.AbstractElement {

	// Stand-in: an element of a process specification (see ModelElement).
	public DataElement(org.w3c.dom.Element element) {
		super(element);
	}
}
