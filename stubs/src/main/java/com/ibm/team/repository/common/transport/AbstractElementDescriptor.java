// Stand-in for the team platform's abstract element descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.transport;

public abstract class AbstractElementDescriptor {

	// Stand-in: describes one element of an extension (its attributes); the subclass reads it in initialize().
	private final org.eclipse.core.runtime.IConfigurationElement fElement;

	/** Describes the element, which must be of the given name; initialize() reads it. */
	public AbstractElementDescriptor(org.eclipse.core.runtime.IConfigurationElement element, String elementName) {
		if (!elementName.equals(element.getName()))
			throw new IllegalArgumentException(element.getName());
		fElement = element;
		initialize();
	}

	protected abstract void initialize();

	public org.eclipse.core.runtime.IConfigurationElement getElement() {
		return fElement;
	}

	public String getAttribute(String name) {
		return fElement.getAttribute(name);
	}
}
