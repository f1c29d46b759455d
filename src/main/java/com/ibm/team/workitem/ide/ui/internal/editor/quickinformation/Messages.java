/*
 * Holds the localized strings for the quick-information entries and their manager. The static
 * initializer calls NLS.initializeMessages, which assigns each public static String field the
 * value of the bundle key with the same name. Renaming a field therefore means renaming its key in
 * the properties files as well. NLS fills a field with no matching key with a missing-message text
 * instead of leaving it null. Some values are patterns with placeholders filled by NLS.bind at the
 * call site, so the argument count at each use must match the placeholders in the bundle. The
 * class only exposes fields, and its private constructor keeps it from being instantiated.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name resolved in this package, with the locale-specific variants looked up beside it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.messages"; //$NON-NLS-1$
	/**
	 * Fields are grouped by the class that uses them, with that class name as the prefix.
	 */
	public static String ApprovalQuickInformationEntry_ADD;
	public static String ApprovalQuickInformationEntry_ADD_APPROVERS;
	public static String ApprovalQuickInformationEntry_APPROVAL_NAME;
	public static String ApprovalQuickInformationEntry_ARCHIVED;
	public static String ApprovalQuickInformationEntry_CUMULATIVE_STATE;
	public static String ApprovalQuickInformationEntry_CUMULATIVE_STATE_NUMBERS;
	public static String ApprovalQuickInformationEntry_EDIT_APPROVAL;
	public static String ApprovalQuickInformationEntry_ERROR_RESOLVING_SUBSCRIBERS;
	public static String ApprovalQuickInformationEntry_ERROR_RETRIEVING_NAME;
	public static String ApprovalQuickInformationEntry_N_APPROVALS;
	public static String ApprovalQuickInformationEntry_REMOVE_APPROVAL;
	public static String ApprovalQuickInformationEntry_RESET;
	public static String ApprovalQuickInformationEntry_RESOLVING_SUBSCRIBERS;
	public static String ApprovalQuickInformationEntry_SELECT_APPROVERS_MESSAGE;
	public static String ApprovalQuickInformationEntry_SET;
	public static String ApprovalQuickInformationEntry_YOUR_STATE;
	public static String ArtifactQuickInformationEntry_ATTACHMENTS;
	public static String ArtifactQuickInformationEntry_OPEN;
	public static String ArtifactQuickInformationEntry_REMOVE;
	public static String PotentialDuplicatesQuickinformationEntry_BLANK_NONE;
	public static String PotentialDuplicatesQuickinformationEntry_ID_SCORE;
	public static String PotentialDuplicatesQuickinformationEntry_LINKS_NONE;
	public static String PotentialDuplicatesQuickinformationEntry_LINKS_PRESENT;
	public static String PotentialDuplicatesQuickinformationEntry_N_ITEMS;
	public static String PotentialDuplicatesQuickinformationEntry_POTENTIAL_DUPLICATES;
	public static String PotentialDuplicatesQuickinformationEntry_REFRESH;
	public static String PotentialDuplicatesQuickinformationEntry_SEARCHING_DUPLICATES;
	/**
	 * Bound with two arguments: the entry type id and the contributed class attribute.
	 */
	public static String QuickInformationManager_COULD_NOT_INITIALIZE_QUICKINFORMATION;
	/**
	 * Bound with the same two arguments, used when the created object is not an
	 * AbstractQuickInformationEntry.
	 */
	public static String QuickInformationManager_QUICKINFORMATION_INHERITANCE_ERROR;
	public static String SubscriberQuickInformationEntry_ADD;
	public static String SubscriberQuickInformationEntry_ERROR_RESOLVING_SUBSCRIBERS;
	public static String SubscriberQuickInformationEntry_REMOVE;
	public static String SubscriberQuickInformationEntry_RESOLVING_SUBSCRIBERS;
	public static String SubscriberQuickInformationEntry_SUBSCRIBE_ME;
	public static String SubscriberQuickInformationEntry_SUBSCRIBERS;
	public static String SubscriberQuickInformationEntry_UNSUBSCRIBE_ME;
	public static String WorkItemQuickInformationEntry_ALL_COMPLETE;
	public static String WorkItemQuickInformationEntry_ERROR_RESOLVING_WORKITEMS;
	public static String WorkItemQuickInformationEntry_RESOLVING_LINKS;
	public static String WorkItemQuickInformationEntry_SOME_CANNOT_BE_DISPLAYED;
	public static String WorkItemQuickInformationEntry_SOME_COMPLETE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever created.
	 */
	private Messages() {
	}
}
