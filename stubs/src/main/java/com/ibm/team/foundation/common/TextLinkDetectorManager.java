// Stand-in for the team platform's text link detector manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common;

/** Makes the link detectors for text shown or edited in the UI. */
public class TextLinkDetectorManager {

	private static final TextLinkDetectorManager DEFAULT = new TextLinkDetectorManager();

	public static TextLinkDetectorManager getDefault() {
		return DEFAULT;
	}

	/** A new detector; each has its own context. The flag (asynchronous detection) makes no difference here: matching is synchronous. */
	public LinkDetector createLinkDetector(boolean asynchronous) {
		return new LinkDetector();
	}

	/** A new detector that is not asynchronous. */
	public LinkDetector createLinkDetector() {
		return createLinkDetector(false);
	}
}
