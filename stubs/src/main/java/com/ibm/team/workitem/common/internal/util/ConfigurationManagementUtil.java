// Stand-in for the team platform's configuration management util (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class ConfigurationManagementUtil {

	// Stand-in: the save parameter that tells the server the global configuration of a save.
	public static final String GLOBAL_CONFIGURATION_SAVE_PARAMETER = "com.ibm.team.workitem.common.internal.globalConfiguration="; //$NON-NLS-1$

	public static String createSaveParameterValue(String globalConfigurationURI) {
		return GLOBAL_CONFIGURATION_SAVE_PARAMETER + globalConfigurationURI;
	}
}
