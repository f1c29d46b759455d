/*
 * Holds the localized strings used by the lightweight work item creator. The static block has NLS
 * fill each public static String field from the properties bundle named by BUNDLE_NAME, matching
 * field names to keys, so a field needs a key of the same name.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.lightweight;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.lightweight.messages"; //$NON-NLS-1$
	
	public static String NewLightWeightWorkItemCreator_ATTRIBUTE_NOT_SET;
	public static String NewLightWeightWorkItemCreator_CONFIGURE_PROJECT_AREA;
	public static String NewLightWeightWorkItemCreator_CREATED_WORKITEM_NOT_YET_SAVED;
	public static String NewLightWeightWorkItemCreator_ERROR_WHILE_INITIALIZING_STATUS_MESSAGE;
	public static String NewLightWeightWorkItemCreator_SETTING_FORM_ENABLEMENT;
	public static String NewLightWeightWorkItemCreator_UPDATE_EDITOR;
	public static String NewLightWeightWorkItemCreator_NO_WORK_ITEM_TYPES;
	public static String NewLightWeightWorkItemCreator_EDITOR_PRESENTATION_INIT_FAILURE;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class a pure holder of static message fields.
	 */
	private Messages() {}
	
	
}
