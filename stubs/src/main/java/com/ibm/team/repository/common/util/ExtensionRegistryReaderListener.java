// Stand-in for the team platform's extension registry reader listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.util;

import java.util.List;
import org.eclipse.core.runtime.IConfigurationElement;

public interface ExtensionRegistryReaderListener<T> {

	void handleBundleStarted(String bundleId, List<IConfigurationElement> elements, List<T> extensions) throws Exception;

	void handleBundleStopped(String bundleId, List<IConfigurationElement> elements, List<T> extensions) throws Exception;

	/** Told of each contribution when the reader starts, with what the reader made of it. */
	void handleExtensionAdded(IConfigurationElement configurationElement, T extension) throws Exception;

	void handleExtensionRemoved(IConfigurationElement configurationElement, T extension) throws Exception;
}
