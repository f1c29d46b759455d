/*
 * Loads the localized strings for the type binding editor from a resource bundle into the public
 * static fields below, using the Eclipse NLS mechanism, when the class is first used.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.oslc;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.oslc.messages"; //$NON-NLS-1$
	
	public static String TypeBindingAspectEditor_READY_FOR_TESTING_STATE;
	public static String TypeBindingAspectEditor_DEFECT;
	public static String TypeBindingAspectEditor_NONE;
	public static String TypeBindingAspectEditor_PLAN_ITEM;
	public static String TypeBindingAspectEditor_REQUIREMENT_CR_LABEL;
	public static String TypeBindingAspectEditor_TASK_LABEL;
	public static String TypeBindingAspectEditor_RESOLUTION_LABEL;
	
	static {
		// Fills each public static String field whose name matches a bundle key; this runs once,
		// during class initialization.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
	
}
