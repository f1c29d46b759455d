// Stand-in for the team platform's artifact link (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

import com.ibm.team.links.common.IReference;

public class ArtifactLink {

	/** An artifact of a work item (e.g. a related URL or attachment link): the reference it wraps. */
	private final IReference fReference;

	public ArtifactLink(IReference reference) {
		fReference = reference;
	}

	public IReference getReference() {
		return fReference;
	}
}
