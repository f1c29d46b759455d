// Stand-in for the team platform's standard context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.hyperlinks;

import com.ibm.team.foundation.common.URIReference;

public class StandardContextProvider extends com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider {

	private URIReference fContext;
	private Object fUIContext;

	public StandardContextProvider(ContextProvider parent) {
		super(parent);
	}

	public StandardContextProvider(ContextProvider parent, URIReference context) {
		super(parent);
		fContext = context;
	}

	@Override
	public URIReference getContext() {
		return fContext != null || getParent() == null ? fContext : getParent().getContext();
	}

	@Override
	public Object getUIContext() {
		return fUIContext;
	}

	/** The workbench page, window or shell the links open in. */
	public void setUIContext(Object uiContext) {
		fUIContext = uiContext;
	}
}
