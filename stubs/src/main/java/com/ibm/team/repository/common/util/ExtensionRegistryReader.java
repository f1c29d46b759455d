// Stand-in for the team platform's extension registry reader (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.util;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

public abstract class ExtensionRegistryReader<T> {

	private final String fBundleId;
	private final String fExtensionPointId;
	private final List<ExtensionRegistryReaderListener<T>> fListeners = new ArrayList<ExtensionRegistryReaderListener<T>>();

	/** Reads the contributions to the extension point bundleId.extensionPointId. */
	public ExtensionRegistryReader(String bundleId, String extensionPointId) {
		fBundleId = bundleId;
		fExtensionPointId = extensionPointId;
	}

	public void addListener(ExtensionRegistryReaderListener<T> listener) {
		fListeners.add(listener);
	}

	/**
	 * Reads the contributions present now: each becomes handleExtensionAdded's object, and the
	 * listeners are told of it. A contribution that fails is logged and skipped.
	 */
	public void start() {
		if (Platform.getExtensionRegistry() == null)
			return;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(fBundleId, fExtensionPointId)) {
			try {
				T extension = handleExtensionAdded(element);
				for (ExtensionRegistryReaderListener<T> listener : fListeners)
					listener.handleExtensionAdded(element, extension);
			} catch (Exception e) {
				ILog.of(ExtensionRegistryReader.class).error("Contribution to " + fBundleId + "." + fExtensionPointId + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	/** What the reader makes of a contribution; none by default. */
	protected T handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
		return null;
	}

	protected void handleExtensionRemoved(IConfigurationElement element, T extension) throws TeamServiceRegistryException {
	}
}
