// Stand-in for the team platform's model element wrapper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

public class ModelElementWrapper {

	// Stand-in: an element of the process specification given to the serializer.
	private final com.ibm.team.process.common.ModelElement fElement;

	public ModelElementWrapper(com.ibm.team.process.common.ModelElement element) {
		fElement = element;
	}

	public com.ibm.team.process.common.ModelElement getModelElement() {
		return fElement;
	}
}
