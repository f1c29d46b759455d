/*
 * Holds the localized UI strings for the aspect editor package, loaded once when the class is
 * initialized. Eclipse NLS fills each public static String field from the bundle entry whose key
 * equals the field name. Renaming a field therefore requires the same change to the key in the
 * properties file.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name on the classpath. The properties file must sit in this package as
	 * messages.properties, plus any locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.messages"; //$NON-NLS-1$
	/**
	 * Fields are plain mutable statics set by NLS initialization. Code reads them directly and
	 * usually passes them to NLS.bind when they contain placeholders.
	 */
	public static String AbstractWorkItemAspectEditor_ADD;
	public static String AbstractWorkItemAspectEditor_DUPLICATE;
	public static String AbstractWorkItemAspectEditor_NO_ELEMENTS;
	public static String AbstractWorkItemAspectEditor_REMOVE;
	public static String AspectEditorUtil_APPEND_FILENAME_TO_LIST;
	public static String AspectEditorUtil_ATTACHMENT_EXISTS_MESSAGE;
	public static String AspectEditorUtil_ATTACHMENT_EXISTS_TITLE;
	public static String AspectEditorUtil_CATEGORYID_LIST;
	public static String AspectEditorUtil_CHOOSE_FILE;
	public static String AspectEditorUtil_INVALID_PATH;
	public static String AspectEditorUtil_FILE_DNE_TITLE;
	public static String AspectEditorUtil_FILE_DNE;
	public static String AspectEditorUtil_INVALID_TYPES_MESSAGE;
	public static String AspectEditorUtil_INVALID_TYPES_TITLE;
	public static String AspectEditorUtil_ICON_TOO_LARGE_TITLE;
	public static String AspectEditorUtil_ICON_TOO_LARGE_SINGULAR;
	public static String AspectEditorUtil_ICON_TOO_LARGE_PLURAL;
	public static String AspectEditorUtil_LIST_OF_TYPES;
	public static String AspectEditorUtil_SPECIFY_PATH;
	public static String AspectEditorUtil_UNCONFIGURED_LINK_TYPE;
	/**
	 * Used as the job name when IconResolver is created.
	 */
	public static String IconResolver_RESOLVING_ICONS;
	public static String ProcessAttachmentIconSelectionDialog;
	public static String ProcessAttachmentIconSelectionDialog_OVERWRITE_DIALOG_TITLE;
	public static String ProcessAttachmentIconSelectionDialog_DOWNLOADING;
	public static String ProcessAttachmentIconSelectionDialog_FAILED_DELETE;
	public static String ProcessAttachmentIconSelectionDialog_FAILED_CREATE;
	public static String ProcessAttachmentIconSelectionDialog_FAILED_SAVE;
	public static String ProcessAttachmentIconSelectionDialog_ICON_IN_USE_TITLE;
	public static String ProcessAttachmentIconSelectionDialog_ICON_IN_USE_TEXT;
	public static String ProcessAttachmentIconSelectionDialog_ADD_ICONS;
	public static String ProcessAttachmentIconSelectionDialog_REMOVE_ICONS;
	public static String ProcessAttachmentIconSelectionDialog_DOWNLOAD_ICONS;
	public static String ProcessAttachmentIconSelectionDialog_DOWNLOAD_ICONS_TOOLTIP;
	public static String ProcessAttachmentIconSelectionDialog_CLEAR_ICON;
	public static String ProcessAttachmentIconSelectionDialog_EMPTY_ID;
	public static String ProcessAttachmentIconSelectionDialog_ICON;
	public static String ProcessAttachmentIconSelectionDialog_ICON_LABEL;
	public static String ProcessAttachmentIconSelectionDialog_ID;
	public static String ProcessAttachmentIconSelectionDialog_ID_TOO_LONG;
	public static String ProcessAttachmentIconSelectionDialog_NAME;
	public static String ProcessAttachmentIconSelectionDialog_NAME_LABEL;
	public static String ProcessAttachmentIconSelectionDialog_REFRESH_ICONS;
	public static String ProcessAttachmentIconSelectionDialog_WHITESPACES;
	public static String ProcessAttachmentIconSelectionDialog_ERROR;
	public static String ProcessAttachmentIconSelectionDialog_ICONS;
	public static String ProcessAttachmentIconSelectionDialog_NO_FORWARD_SLASHES;
	/**
	 * Field order carries no meaning. Lookup is by field name only, so groups can be added or
	 * moved freely.
	 */
	public static String ButtonAndContextMenu_ADD;
	public static String ButtonAndContextMenu_EDIT;
	public static String ButtonAndContextMenu_REMOVE;
	/**
	 * Pattern bound with one argument, the enumeration name, by EnumerationsDynamicActionProvider,
	 * so its text needs a {0} placeholder.
	 */
	public static String EnumerationsDynamicActionProvider_CREATE_ENUM_VALUE;

	public static String IconsPart_ADD_ICON;
	public static String IconsPart_ADD_ICON_TOOLTIP;
	public static String IconsPart_DELETE_ICON;
	public static String IconsPart_DELETE_ICON_TOOLTIP;
	public static String IconsPart_DOWNLOADING;
	public static String IconsPart_DOWNLOAD_ICON;
	public static String IconsPart_DOWNLOAD_ICON_TOOLTIP;
	public static String IconsPart_FAILED_CREATE;
	public static String IconsPart_FAILED_DELETE;
	public static String IconsPart_FAILED_SAVE;
	public static String IconsPart_ICON_IN_USE_TEXT;
	public static String IconsPart_ICON_IN_USE_TITLE;
	public static String IconsPart_NAME;
	public static String IconsPart_OVERWRITE_DIALOG_TEXT;
	public static String IconsPart_OVERWRITE_DIALOG_TITLE;
	public static String IconsPart_REFRESH;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static strings and is never instantiated.
	 */
	private Messages() {
	}
}
