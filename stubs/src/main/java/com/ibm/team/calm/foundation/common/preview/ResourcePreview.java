// Stand-in for the team platform's resource preview (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.common.preview;

public class ResourcePreview {

	/* A compact rendering of a linked resource: its short form (e.g. a work item's number). */
	private final com.ibm.team.foundation.common.text.XMLString fAbbreviation;

	public ResourcePreview(com.ibm.team.foundation.common.text.XMLString abbreviation) {
		fAbbreviation = abbreviation;
	}

	/** The short form, or null. */
	public com.ibm.team.foundation.common.text.XMLString getAbbreviation() {
		return fAbbreviation;
	}
}
