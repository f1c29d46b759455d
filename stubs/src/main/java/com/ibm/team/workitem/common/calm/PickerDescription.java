// Stand-in for the team platform's picker description (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.calm;

public class PickerDescription {

	/*
	 * A picker (selection dialog) that another tool offers as a web page, from the tool's service
	 * document: its URL, label and preferred size in pixels.
	 */
	private final String fURL;
	private final String fLabel;
	private final int fWidth;
	private final int fHeight;

	public PickerDescription(String url, String label, int width, int height) {
		fURL = url;
		fLabel = label;
		fWidth = width;
		fHeight = height;
	}

	public String getURL() {
		return fURL;
	}

	public String getLabel() {
		return fLabel;
	}

	public int getWidth() {
		return fWidth;
	}

	public int getHeight() {
		return fHeight;
	}
}
