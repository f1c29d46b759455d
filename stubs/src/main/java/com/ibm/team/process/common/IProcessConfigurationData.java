// Stand-in for the team platform's process configuration data (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.common;

public interface IProcessConfigurationData {

	/** The elements of the configuration data (the children of its configuration-data element). */
	IProcessConfigurationElement[] getElements();
}
