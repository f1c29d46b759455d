// Stand-in for the team platform's additional information input (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public class AdditionalInformationInput {

	// Stand-in: the additional information shown beside a proposal, as HTML and as plain text.
	private final String fHTML;
	private final String fText;

	public AdditionalInformationInput(String html, String text) {
		fHTML = html;
		fText = text;
	}

	public String getHTML() {
		return fHTML;
	}

	public String getText() {
		return fText;
	}
}
