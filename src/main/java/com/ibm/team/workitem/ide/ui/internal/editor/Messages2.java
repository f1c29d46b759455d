/*
 * Holds the localized strings of the package's widgets in public static fields, which callers read
 * directly once the class has loaded.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.osgi.util.NLS;

/**
 * The second message bundle of this package, for its widgets: NLS fills each field from
 * messages2.properties by field name.
 */
public class Messages2 extends NLS {
	/**
	 * Passed to NLS as the base name of the properties bundle.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.messages2"; //$NON-NLS-1$

	public static String CommentsDocument_COMMENT_HEADER;
	public static String CommentsDocument_UNKNOWN_CREATOR;
	public static String DecoratedCombo_MORE;
	public static String DecoratedCombo_RETRIEVING;
	public static String EditableEnumerationCombo_ADD_VALUE;
	public static String EditableEnumerationCombo_ADD_VALUE_TITLE;
	public static String EditableEnumerationCombo_ENTER_NEW_VALUE;
	public static String EditableEnumerationCombo_VALUE_CANNOT_BE_EMPTY_ERROR;
	public static String EditableEnumerationCombo_VALUE_ERROR_EXISTS;
	public static String TagsTextField_LOADING_TAGS;
	public static String ValueSetUpdaterJob_ERROR_RETRIEVING_VALUES;

	static {
		// Runs once when the class loads, so the fields are filled before any caller reads them.
		NLS.initializeMessages(BUNDLE_NAME, Messages2.class);
	}

	/**
	 * Only the static fields are used, so no instance is made.
	 */
	private Messages2() {
	}
}
