// Stand-in for the team platform's stream utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class StreamUtils {

	/** Closes the stream (null is ignored), ignoring the failure. */
	public static void silentClose(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (java.io.IOException e) {
				// ignored
			}
		}
	}

	/** Copies the rest of the input to the output. */
	public static void copyStream(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
		in.transferTo(out);
	}

	/** Copies the rest of the reader's characters to the writer. */
	public static void copyStream(java.io.Reader in, java.io.Writer out) throws java.io.IOException {
		in.transferTo(out);
	}
}
