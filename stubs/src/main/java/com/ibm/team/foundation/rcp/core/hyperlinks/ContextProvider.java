// Stand-in for the team platform's context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.hyperlinks;

import com.ibm.team.foundation.common.URIReference;

public abstract class ContextProvider {

	private final ContextProvider fParent;

	protected ContextProvider() {
		this(null);
	}

	/** A provider that asks its parent for what it does not know itself. */
	protected ContextProvider(ContextProvider parent) {
		fParent = parent;
	}

	public ContextProvider getParent() {
		return fParent;
	}

	/** The reference (e.g. a work item) the hyperlinks are shown in, or null. */
	public URIReference getContext() {
		return null;
	}

	/** The UI object (a workbench page, window or shell) of this provider itself, or null. */
	public Object getUIContext() {
		return null;
	}

	/** The first UI context of this provider and its parents, or null. */
	public Object findUIContext() {
		for (ContextProvider p = this; p != null; p = p.getParent()) {
			Object context = p.getUIContext();
			if (context != null)
				return context;
		}
		return null;
	}
}
