// Stand-in for the team platform's process configuration element (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProcessConfigurationElement {

	String getName();

	/** The attribute's value, or null. */
	String getAttribute(String name);

	IProcessConfigurationElement[] getChildren();

	IProcessConfigurationElement getParent();
}
