// Stand-in for the team platform's reference position (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.text;

import java.net.URI;

import org.eclipse.jface.text.Position;

/** A range of a text that links to a URI; detected references are found by scanning rather than written by the user. */
public class ReferencePosition extends Position {

	private final URI fReference;
	private final boolean fDetected;

	public ReferencePosition(int offset, int length, URI reference, boolean detected) {
		super(offset, length);
		fReference = reference;
		fDetected = detected;
	}

	public URI getReference() {
		return fReference;
	}

	public boolean isDetected() {
		return fDetected;
	}
}
