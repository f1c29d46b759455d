/*
 * Holds the localized description text for the providers aspect editor, filled from its resource
 * bundle by NLS when the class loads.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.providers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.providers.messages"; //$NON-NLS-1$
	
	public static String ProvidersAspectEditor_DESCRIPTION;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
	
}
