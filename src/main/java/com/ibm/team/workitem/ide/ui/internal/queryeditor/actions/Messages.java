/*
 * Holds the localized strings for the query editor actions.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import org.eclipse.osgi.util.NLS;

/**
 * At class load, NLS fills each public static field from the bundle entry whose key matches the
 * field name. Renaming a field therefore needs the matching properties key renamed too.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.messages"; //$NON-NLS-1$
	public static String AddConditionsAction_LABEL;
	public static String RemoveChildrenAction_LABEL;
	public static String RemoveConditionAction_LABEL;
	public static String ToggleParameterConditionAction_LABEL_ENABLE;
	public static String ToggleParameterConditionAction_LABEL_DISABLE;
	public static String SelectAttributeConditionAction_ADD_CONDITIONS_LABEL;
	public static String SelectAttributeConditionAction_DIALOG_TITLE;
	public static String SelectAttributeConditionAction_CHOOSE_ATTRIBUTES;
	public static String SelectAttributeConditionAction_PARTS_IGNORED;
	public static String SelectAttributeConditionAction_SUBATTRIBUTES_ONLY;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so no instances are made; only the static fields are read.
	 */
	private Messages() {
	}
}
