/*
 * Holds the dialog and tooltip strings: the static initializer fills each public static String
 * field from the properties bundle named by BUNDLE_NAME, matching on field name.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.staticrichtext;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.staticrichtext.messages"; //$NON-NLS-1$

	public static String StaticRichTextTooltipSupport_ERROR_FETCHING_PREVIEW;

	public static String HyperLinkCreationDialog_EMPTY_LABEL_ERROR_MESSAGE;

	public static String HyperLinkCreationDialog_EMPTY_URL_ERROR_MESSAGE;

	public static String HyperLinkCreationDialog_INVALID_URL_ERROR_MESSAGE;

	public static String HyperLinkCreationDialog_DIALOG_TITLE;

	public static String HyperLinkCreationDialog_LABEL;

	public static String HyperLinkCreationDialog_URL;
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, so no instance is created.
	 */
	private Messages()
	{

	}
}
