/*
 * Loads the localized texts for the approval tracking editor: the static initializer has NLS fill
 * each public static String field from the bundle, matching field names to keys.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * NLS resolves this base name to a messages properties file in this package and uses
	 * locale-specific variants when they exist.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking.messages"; //$NON-NLS-1$
	public static String ApprovalTrackingAspectEditor_APPROVAL_TRACKING;
	public static String ApprovalTrackingAspectEditor_CHOSSE_APPROVAL_TRACKING;
	public static String ApprovalTrackingAspectEditor_ENTER_ID;
	public static String ApprovalTrackingAspectEditor_ID_EXISTS;
	public static String ApprovalTrackingPart_ACTION_LABEL;
	public static String ApprovalTrackingPart_APPROVAL_LABEL;
	public static String ApprovalTrackingPart_APPROVAL_TARGET;
	public static String ApprovalTrackingPart_APPROVAL_TYPE;
	public static String ApprovalTrackingPart_CLEAR;
	public static String ApprovalTrackingPart_EDIT;
	public static String ApprovalTrackingPart_EDIT_TRACKING;
	public static String ApprovalTrackingPart_NONE;
	public static String ApprovalTrackingPart_NONE_CELL_ENTRY;
	public static String ApprovalTrackingPart_WORKFLOW_ACTION;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only holds static texts and is never instantiated.
	 */
	private Messages() {
	}
}
