/*
 * Holds this package's localized messages. The static initializer fills each public static String
 * field from the BUNDLE_NAME properties bundle, matching entries by field name.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.itempicker.messages"; //$NON-NLS-1$
	
	public static String ItemPickerManager_ERROR_INITIALIAZING;
	public static String ItemPickerManager_NOT_FOUND;
	public static String ItemPickerManager_WRONG_TYPE;
	public static String ItemPickerRegistry_EXCEPTION_CREATING_ITEMPICKER;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {}

}
