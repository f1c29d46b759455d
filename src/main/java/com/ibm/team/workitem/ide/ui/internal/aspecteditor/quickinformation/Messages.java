/*
 * Holds the localized strings for the quick information aspect editor and its part. When the class
 * loads, Eclipse NLS fills each public static String field from the properties bundle named by
 * BUNDLE_NAME, matching each key to a field name. A field whose key is missing gets a placeholder
 * "missing message" text instead of staying null, so a gap shows up in the UI rather than as a
 * null pointer.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the properties file; the NLS loader looks up locale variants next to it, so
	 * moving or renaming the file without updating this string breaks every lookup below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation.messages"; //$NON-NLS-1$
	
	/**
	 * Each field name must match a key in the properties file exactly; renaming a field without
	 * renaming its key leaves the field with the placeholder text.
	 */
	public static String QuickinformationAspectEditor_QUICK_INFORMATION;
	public static String QuickinformationAspectEditor_ENTER_ID;
	public static String QuickinformationAspectEditor_CHOOSE_QUICK_INFORMATION;
	public static String QuickinformationAspectEditor_ID_EXISTS;
	public static String QuickinformationAspectEditor_ENTER_QI_ID;
	public static String QuickinformationAspectEditor_DUPLICATE_QUICK_INFORMATION_DIALOG_TITLE;
	public static String QuickinformationAspectEditor_REMOVE;
	/**
	 * Takes one argument, the identifier of the element being removed, which the editor's removal
	 * confirmation binds with NLS.bind.
	 */
	public static String QuickinformationAspectEditor_REMOVING_WARNING;
	
	
	/**
	 * Fields from here on are the texts of the quick information aspect part.
	 */
	public static String QuickinformationAspectPart_ADD;
	public static String QuickinformationAspectPart_ADD_PRESENTATION;
	public static String QuickinformationAspectPart_EDIT_PRESENTATION;
	public static String QuickinformationAspectPart_EDIT;
	public static String QuickinformationAspectPart_TITLE;
	public static String QuickinformationAspectPart_KIND;
	public static String QuickinformationAspectPart_REMOVE;
	public static String QuickinformationAspectPart_MOVE_DOWN;
	public static String QuickinformationAspectPart_MOVE_UP;
	public static String QuickinformationAspectPart_LINKTYPE_LABEL;
	public static String QuickinformationAspectPart_LINKTYPE;
	public static String QuickinformationAspectPart_LINKTARGET_LABEL;
	public static String QuickinformationAspectPart_LINKTARGET;
	public static String QuickinformationAspectPart_TITLE_LABEL;
	public static String QuickinformationAspectPart_KIND_LABEL;
	public static String QuickinformationAspectPart_LINK_TYPE;
	public static String QuickinformationAspectPart_EMPTY_TITLE;
	public static String QuickinformationAspectPart_TITLE_IN_USE;
	public static String QuickinformationAspectPart_NO_LINKTYPE;
	public static String QuickinformationAspectPart_NONE_LINKTYPE;
	public static String QuickinformationAspectPart_NO_KIND;
	public static String QuickinformationAspectPart_NONE_KIND;
	public static String QuickinformationAspectPart_NO_LINKTARGET;
	public static String QuickinformationAspectPart_NONE_TARGET;
	public static String QuickinformationAspectPart_SOURCE;
	public static String QuickinformationAspectPart_TARGET;
	
	public static String QuickinformationAspectPart_DUPLICATE;
	public static String QuickinformationAspectPart_TITLE_VALIDATION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * The constructor is private because the class only holds static fields.
	 */
	private Messages() {
		//Do not instantiate
	}
}
