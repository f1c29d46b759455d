// Stand-in for the team platform's global configuration manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

/**
 * The global configurations (configuration management contexts) of project areas. The stand-in
 * repository has no configuration management, so no project area has one.
 */
public class GlobalConfigurationManager {

	private static final GlobalConfigurationManager INSTANCE = new GlobalConfigurationManager();

	public static GlobalConfigurationManager getInstance() {
		return INSTANCE;
	}

	/** The URI of the project area's global configuration, or null when it has none. */
	public String getGlobalConfigurationURIString(com.ibm.team.process.common.IProjectAreaHandle projectArea) {
		return null;
	}

	private final java.util.List<IGlobalConfigurationListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<IGlobalConfigurationListener>();

	public void addGlobalConfigurationListener(IGlobalConfigurationListener listener) {
		fListeners.add(listener);
	}

	public void removeGlobalConfigurationListener(IGlobalConfigurationListener listener) {
		fListeners.remove(listener);
	}
}
