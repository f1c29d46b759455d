/*
 * Supplies localized error texts for the iteration selection history; the static initializer has
 * NLS fill each public String field from the bundle entry whose key matches the field's name.
 */
package com.ibm.team.workitem.ide.ui.internal.history;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.history.messages"; //$NON-NLS-1$
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {}
	
	public static String IterationSelectionHistory_ERROR_ILLEGAL_PARAMETER;
	public static String IterationSelectionHistory_ERROR_RESTORING_ITERATION_SELECTION_HISTORY;
	public static String IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY;

}
