// Stand-in for the team platform's attachment content info (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class AttachmentContentInfo {

	/** The length of the content in bytes, and its MIME type. */
	public final long size;
	public final String contentType;

	public AttachmentContentInfo(long size, String contentType) {
		this.size = size;
		this.contentType = contentType;
	}
}
