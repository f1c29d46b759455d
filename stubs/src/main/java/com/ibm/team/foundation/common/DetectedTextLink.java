// Stand-in for the team platform's detected text link (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common;

import java.net.URI;
import java.util.List;

/** A range of a text that a link detector recognized; equal when of the same kind over the same text at the same place. */
public abstract class DetectedTextLink {

	private final int fOffset;
	private final String fText;

	protected DetectedTextLink(int offset, String text) {
		fOffset = offset;
		fText = text;
	}

	public int getOffset() {
		return fOffset;
	}

	public int getLength() {
		return fText.length();
	}

	public String getText() {
		return fText;
	}

	/** The URIs the text links to; empty when it can't be made into one (e.g. no repository known). */
	public abstract List<URI> createURIs();

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((DetectedTextLink) obj).fOffset == fOffset && ((DetectedTextLink) obj).fText.equals(fText);
	}

	@Override
	public int hashCode() {
		return fOffset * 31 + fText.hashCode();
	}
}
