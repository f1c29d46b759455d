/*
 * Provides the localized strings for the process participants and the categories domain. The
 * static block loads the bundle named below once, when the class is first used, and sets each
 * public static String field from the bundle key that has the same name.
 */
package com.ibm.team.workitem.ide.ui.internal.processparticipants;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.processparticipants.messages";//$NON-NLS-1$

	/**
	 * Each field name must stay equal to its key in the bundle, because NLS matches fields to keys
	 * by name.
	 */
	public static String QueryWorkItemsParticipant_ASSIGNED;
	public static String QueryWorkItemsParticipant_RUNNING_QUERY;
	
	public static String WorkItemCategoriesChecker_ERROR_MESSAGE;
	public static String WorkItemCategoriesChecker_LONG_MESSAGE;
	public static String WorkItemCategoriesChecker_SHORT_MESSAGE;
	public static String WorkItemCategoriesChecker_WORK_ITEM_CATEGORIES;

	public static String WorkItemCategoriesDomain_COMPUT_CATEGORIES;
	public static String WorkItemCategoriesDomain_ERROR_MESSAGE_ACCESSING_CATEGORIES;
	public static String WorkItemCategoriesDomain_MANAGE_CATEGORIES;
	public static String WorkItemCategoriesDomain_RESOLVING_CATEGORY_NAMES;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
