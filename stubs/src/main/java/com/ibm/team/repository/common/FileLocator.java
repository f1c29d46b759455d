// Stand-in for the team platform's file locator (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public class FileLocator {

	/** The URL of the file at the path in the bundle, or null when the bundle or the file is missing. */
	public static java.net.URL find(String bundleId, org.eclipse.core.runtime.IPath path) {
		org.osgi.framework.Bundle bundle = org.eclipse.core.runtime.Platform.getBundle(bundleId);
		return bundle == null ? null : org.eclipse.core.runtime.FileLocator.find(bundle, path, null);
	}
}
