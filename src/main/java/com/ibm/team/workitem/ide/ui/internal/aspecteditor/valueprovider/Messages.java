/*
 * Holds the localized strings for the value provider editor and manager. The static initializer
 * fills each public String field from the named resource bundle, matching each field name to a
 * key.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; renaming a field below also needs the same key renamed
	 * in the bundle.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.messages"; //$NON-NLS-1$
	public static String ValueProviderAspectEditor_ADD;
	public static String ValueProviderAspectEditor_ADD_ACTION_LABEL;
	public static String ValueProviderAspectEditor_ADD_PROVIDER;
	public static String ValueProviderAspectEditor_CONFIGURATION;
	public static String ValueProviderAspectEditor_DEFAULT_VALUE_PROVIDER;
	public static String ValueProviderAspectEditor_DETAILS;
	public static String ValueProviderAspectEditor_EMPTY_NAME;
	public static String ValueProviderAspectEditor_NAME;
	public static String ValueProviderAspectEditor_NAME_TOO_LONG;
	public static String ValueProviderAspectEditor_NO_PROVIDER;
	public static String ValueProviderAspectEditor_NO_PROVIDER_TYPE;
	public static String ValueProviderAspectEditor_NONE_CATEGORY;
	public static String ValueProviderAspectEditor_NONE_PROVIDER;
	public static String ValueProviderAspectEditor_PROVIDER;
	public static String ValueProviderAspectEditor_PROVIDER_TYPE;
	public static String ValueProviderAspectEditor_REMOVE;
	public static String ValueProviderAspectEditor_REMOVE_ACTION_LABEL;
	public static String ValueProviderAspectEditor_REMOVE_WITH_SCRIPT_ACTION_LABEL;
	public static String ValueProviderAspectEditor_REMOVE_DIALOG_MESSAGE;
	public static String ValueProviderAspectEditor_REMOVE_DIALOG_REMOVE_LABEL;
	public static String ValueProviderAspectEditor_REMOVE_DIALOG_REMOVE_AND_DELETE_LABEL;
	public static String ValueProviderAspectEditor_REMOVE_DIALOG_TITLE;
	public static String ValueProviderAspectEditor_CONDITIONS;
	public static String ValueProviderAspectEditor_VALIDATION_RULE;
	public static String ValueProviderAspectEditor_VALUE_PROVIDER;
	public static String ValueProviderAspectEditor_VALUESET_PROVIDER;
	public static String ValueProviderAspectEditor_ATTRIBUTE_CUSTOMIZATIONS_TREE;
	
	/**
	 * Used by ValueProviderManager.findAspectlet. The first is a bind pattern that takes the
	 * exception message as its argument; the second is a plain message for when no contribution
	 * matches.
	 */
	public static String ValueProviderManager_ERROR_INSTANTIATING_UI;
	public static String ValueProviderManager_NO_UI_AVAILABLE;

	static {
		// Runs once when the class loads, so the fields are set before any caller reads them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because the class only holds static fields.
	 */
	private Messages() {}
}
