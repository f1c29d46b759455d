package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource bundle accessor for the Java comments messages.
 */
public class JavaCommentsMessages {

    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.comments.java.JavaCommentsMessages";//$NON-NLS-1$

	/**
	 * The bundle is loaded when the class initializes; if it is missing, class loading fails
	 * instead of returning marker strings.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE= ResourceBundle.getBundle(BUNDLE_NAME);

	private JavaCommentsMessages() {
	}

	/**
	 * Looks up the string in the receiver's resource bundle.
	 * Hands back '!' + key + '!' if the lookup fails.
	 * Never returns <code>null</code>.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows up as !key! in the UI instead of throwing an exception.
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
