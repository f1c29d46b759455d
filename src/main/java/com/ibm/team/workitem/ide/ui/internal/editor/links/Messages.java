/*
 * Holds the link editor's localized UI strings. The static initializer fills each public String
 * field from the message bundle, and it also keeps the bundle itself so callers can look up any
 * key by name, optionally through a localization context.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.links.messages"; //$NON-NLS-1$
	public static String LinkHelper_ADD;
	public static String LinkHelper_ADD_AS_OPERATION;
	public static String LinkHelper_ADD_OPERATION;
	public static String LinkHelper_CANCEL;
	public static String LinkHelper_EXCEPTION_CREATING_LINK;
	public static String LinkHelper_MAKE_OPERATION;
	public static String LinkHelper_OPEN;
	public static String LinkHelper_OPENING_REFERENCES;
	public static String LinkHelper_OPERATION_LABEL_ELLIPSIS;
	public static String LinkHelper_REMOVE;
	public static String LinkHelper_SET;
	public static String LinkHelper_SAVE_WORK_ITEM_QUESTION;
	public static String LinkHelper_SAVE_WORK_ITEM_TITLE;
	public static String LinkHelper_SET_AS_OPERATION;
	public static String LinkHelper_SET_OPERATION;
	public static String GlobalConfigurationAwareReference_UNRESOLVED_LINK;
	public static String OpenLinkAction_REDIRECTION_WARNING;
	public static String OpenLinkAction_UNSUPPORTED_ENCODING;
	/**
	 * Used only by the getString lookups; the public fields are filled separately by
	 * NLS.initializeMessages.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE;

	static {
		// initialize messages and resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw: "foo" becomes "!foo!", so an absent entry shows up
			// plainly in the UI.
			return '!' + key + '!';
		}
	}

	public static String getString(LocalizationContext context, String key) {
		// With no context, the lookup falls back to the bundle loaded at class initialization.
		if (context == null) {
			return getString(key);
		}
		return context.getString(Messages.class, BUNDLE_NAME, key);
	}
}
