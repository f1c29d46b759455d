// Stand-in for the team platform's bom aware input stream (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class BOMAwareInputStream extends java.io.PushbackInputStream {

	/** Reads the stream without the byte order mark of the encoding at its start (UTF-8: EF BB BF). */
	public BOMAwareInputStream(java.io.InputStream in, String encoding) throws java.io.IOException {
		super(in, 3);
		if ("UTF-8".equalsIgnoreCase(encoding)) { //$NON-NLS-1$
			byte[] start = new byte[3];
			int n = read(start, 0, 3);
			boolean bom = n == 3 && (start[0] & 0xFF) == 0xEF && (start[1] & 0xFF) == 0xBB && (start[2] & 0xFF) == 0xBF;
			if (!bom && n > 0)
				unread(start, 0, n);
		}
	}
}
