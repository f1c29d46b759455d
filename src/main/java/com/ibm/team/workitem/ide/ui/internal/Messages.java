/*
 * Fills the public String fields from the messages properties bundle when the class loads,
 * matching each field to the key of the same name.
 */
package com.ibm.team.workitem.ide.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * The base name of the properties bundle; a field whose key is missing there is set by NLS to
	 * a "missing message" text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.messages"; //$NON-NLS-1$

	public static String LinkLabelProvider_EXCEPTION_RETRIEVING_HANDLE_FROM_URI;

	public static String LinkLabelProvider_NO_LABEL_FOUND;

	public static String SetupWorkItemViewPage_CONNECT_TO_PA;

	public static String SetupWorkItemViewPage_NOT_CONNECTED_TO_PROJECT_AREA;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
