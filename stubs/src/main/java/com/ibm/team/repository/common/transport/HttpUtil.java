// Stand-in for the team platform's http util (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.transport;

public class HttpUtil {

	/** The media types of HTTP requests; toString is the type as sent (e.g. application/xml). */
	public enum MediaType {
		XML("application/xml"), //$NON-NLS-1$
		JSON("application/json"); //$NON-NLS-1$

		private final String fType;

		MediaType(String type) {
			fType = type;
		}

		@Override
		public String toString() {
			return fType;
		}
	}

	/** The character encodings of HTTP content; toString is the name as sent (e.g. UTF-8). */
	public enum CharsetEncoding {
		UTF8("UTF-8"); //$NON-NLS-1$

		private final String fName;

		CharsetEncoding(String name) {
			fName = name;
		}

		@Override
		public String toString() {
			return fName;
		}
	}


	/** The URL without the slashes at its end. */
	public static String trimTrailingSlash(String url) {
		String result = url;
		while (result != null && result.endsWith("/")) //$NON-NLS-1$
			result = result.substring(0, result.length() - 1);
		return result;
	}
}
