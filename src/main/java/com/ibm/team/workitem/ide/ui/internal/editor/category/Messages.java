/*
 * Holds the localized strings of the category editor. When the class loads, its static block calls
 * NLS.initializeMessages, which fills each public static String field from the entry with the same
 * key in the bundle named by BUNDLE_NAME. A field's name must therefore match its key exactly.
 * Callers read the fields directly. For example, CategoryPage uses
 * CategoryPage_CATEGORIES_SECTION_TITLE as its section title, and CategoryPageFactory uses
 * CategoryPageFactory_CATEGORIES_PAGE_TITLE as its page title.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.category;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files: messages.properties in this package, plus locale variants
	 * such as messages_fr.properties that NLS picks by the current locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.category.messages"; //$NON-NLS-1$

	/**
	 * Each field's prefix names the class that reads it. The fields are not final because NLS
	 * assigns them by reflection at class load.
	 */
	public static String CategoryPage_CATEGORIES_SECTION_TITLE;

	public static String CategoryPageFactory_CATEGORIES_PAGE_TITLE;

	/**
	 * If one of these keys is missing from the bundle, NLS fills the field with a placeholder
	 * message naming the missing key instead of leaving it null.
	 */
	public static String CategoryPart_UNARCHIVE;
	public static String CategoryPart_ADD_NEW_CATEGORY;
	public static String CategoryPart_ADD_CATEGORY;
	public static String CategoryPart_ANY_ENTRY;
	public static String CategoryPart_ARCHIVE;
	public static String CategoryPart_ARCHIVED_LABEL_DECORATION;
	public static String CategoryPart_ASSOCIATE;
	public static String CategoryPart_ASSOCIATE_PA;
	public static String CategoryPart_ASSOCIATED_TA_LABEL;
	public static String CategoryPart_BLANK_AND_ITS_SUBCATEGORIES;
	public static String CategoryPart_BLANK_AND_THEIR_SUBCATEGORIES;
	public static String CategoryPart_CATEGORY_LABEL;
	public static String CategoryPart_CHANGES_CONFLICT;
	public static String CategoryPart_CONFIRM_ARCHIVE;
	public static String CategoryPart_DEFAULT_LABEL_DECORATION;
	public static String CategoryPart_DEFINE_CATEGORIES_AND_ASSOCIATE_DESCRIPTION;
	public static String CategoryPart_DEFINE_CATEGORIES_DESCRIPTION;
	public static String CategoryPart_DESCRIPTION;
	public static String CategoryPart_DEVELOPMENT_LINE;
	public static String CategoryPart_DISABLE_READ_ACCESS;
	public static String CategoryPart_DISASSOCIATE;
	public static String CategoryPart_EDIT;
	public static String CategoryPart_EDIT_CATEGORY;
	public static String CategoryPart_ENABLE_READ_ACCESS;
	public static String CategoryPart_ERROR_HANDLING_SAVE_CONFLICT;
	public static String CategoryPart_ERROR_REFRESHING_CATEGORIES;
	public static String CategoryPart_ERROR_REFRESHING_PA;
	public static String CategoryPart_ERROR_SAVING_CATEGORIES;
	public static String CategoryPart_HANDLING_STALE_DATA;
	public static String CategoryPart_INHERITED_LABEL_DECORATION;
	public static String CategoryPart_INITIALIZING_CATEGORIES;
	public static String CategoryPart_NAME;
	public static String CategoryPart_NAME_CONTAINS_BACK_FORWARD_SLASH;

	public static String CategoryPart_NAME_CONTAINS_SLASH;

	public static String CategoryPart_NAME_EMPTY;
	public static String CategoryPart_NAME_EXISTS;
	public static String CategoryPart_NO_TAS_CONFIGURED;
	public static String CategoryPart_PA_META;
	public static String CategoryPart_PA_NOT_INITIALIZED;
	public static String CategoryPart_PATH;
	public static String CategoryPart_REFRESHING_ITEMS;
	public static String CategoryPart_ROOT_CATEGORY;
	public static String CategoryPart_SAVE_CONFLICT;
	public static String CategoryPart_SAVING_CATEGORIES;
	public static String CategoryPart_SELECTED_ARE_VISIBLE;
	public static String CategoryPart_SELECTED_ARE_VISIBLE_TO_PA_MEMEBERS;
	public static String CategoryPart_SHOW_ARCHIVED;
	public static String CategoryPart_SURE_TO_ARCHIVE_CATEGORIES;
	public static String CategoryPart_SURE_TO_ARCHIVE_CATEGORY;
	public static String CategoryPart_TA_LABEL;
	public static String CategoryPart_TEAM_ACCESS_COL;

	public static String CategoryPart_UPDATE_TAS;
	public static String CategoryPart_USE_DEFAULT;
	
	public static String CategoryPart_WI_ACCESS_OPEN;
	public static String CategoryPart_WI_ACCESS_RESTRICTED;

	public static String CategoryPart_SET_DEFAULT;
	public static String CategoryPart_IS_DEFAULT_LABEL;
	public static String CategoryPart_IS_DEFAULT;
	
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are ever needed, because every value is a static field filled at class load.
	 */
	private Messages() {
	}
}
