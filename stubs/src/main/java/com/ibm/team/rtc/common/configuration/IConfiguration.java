// Stand-in for the team platform's configuration (not served by any registry): only what this plug-in calls.
package com.ibm.team.rtc.common.configuration;

public interface IConfiguration {

	/** The value of the setting. */
	String getValue();
}
