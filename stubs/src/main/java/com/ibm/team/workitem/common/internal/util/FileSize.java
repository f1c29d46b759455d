// Stand-in for the team platform's file size (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class FileSize {

	// Stand-in: a number of bytes.
	private final long fBytes;

	public FileSize(long bytes) {
		fBytes = bytes;
	}

	public long longValue() {
		return fBytes;
	}
}
