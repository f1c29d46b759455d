// Stand-in for the team platform's content type utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.internal;

public class ContentTypeUtils {

	// Stand-in: content types of files and the file extensions of content types (from the JDK's file name map).

	/** The content type of the file, by its name, or null. */
	public static org.eclipse.core.runtime.content.IContentType getContentType(java.io.File file) {
		return org.eclipse.core.runtime.Platform.getContentTypeManager().findContentTypeFor(file.getName());
	}

	/** The usual file extension (with the dot) of the MIME content type, or "" when unknown. */
	public static String guessFileExtension(String contentType) {
		if (contentType == null)
			return ""; //$NON-NLS-1$
		String type = contentType.split(";")[0].trim().toLowerCase(); //$NON-NLS-1$
		String[][] known = { { "text/plain", ".txt" }, { "text/html", ".html" }, { "text/xml", ".xml" }, { "application/xml", ".xml" }, { "image/png", ".png" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
				{ "image/gif", ".gif" }, { "image/jpeg", ".jpg" }, { "application/pdf", ".pdf" }, { "application/zip", ".zip" }, { "application/json", ".json" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		for (String[] entry : known)
			if (entry[0].equals(type))
				return entry[1];
		return ""; //$NON-NLS-1$
	}
}
