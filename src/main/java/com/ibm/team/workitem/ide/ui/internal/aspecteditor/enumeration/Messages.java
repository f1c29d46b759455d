/*
 * Supplies the localized UI strings for the enumeration aspect editor, its parts, its attribute
 * configuration and its enumeration manager, using Eclipse NLS. When the class first loads, every
 * public static String field is filled from the properties bundle named by BUNDLE_NAME. Callers
 * then read the fields directly and do no lookup at run time. The field prefixes only group the
 * texts and play no part in the binding. After that one-time setup the fields are the only state,
 * and nothing else in the class runs.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to initializeMessages, which fills this class's fields by reflection.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties file on the classpath, resolved like a class name, so it must
	 * follow any package move. NLS also picks locale variants of the same base name, such as a
	 * file with a language suffix. The NON-NLS marker tells Eclipse string-externalization tooling
	 * to leave this literal alone.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.messages"; //$NON-NLS-1$

	/**
	 * Each field name is a bundle key and must match it character for character. The fields must
	 * stay public, static and non-final so NLS can assign them. If a field has no matching key,
	 * NLS fills it with a "missing message" placeholder instead of leaving it null. Renaming a
	 * field without renaming its key loses the translation.
	 */
	public static String EnumerationAspectEditor_AFFECTED_ITEMS_QUERY_NAME;
	public static String EnumerationAspectEditor_ALL_AFFECTED_ADDITIONAL;
	public static String EnumerationAspectEditor_ALL_AFFECTED_OMIT;
	public static String EnumerationAspectEditor_ALL_LITERALS_PRESENT;
	public static String EnumerationAspectEditor_ATTRIBUTE_LIST;
	public static String EnumerationAspectEditor_BUILT_IN_AFFECTED;
	public static String EnumerationAspectEditor_CHECK_USAGES;
	public static String EnumerationAspectEditor_CHOOSE_ENUMERATION;
	public static String EnumerationAspectEditor_DUPLICATE_ENUMERATION;
	public static String EnumerationAspectEditor_ENTER_ENUMERATION_ID;
	public static String EnumerationAspectEditor_ENTER_ID;
	public static String EnumerationAspectEditor_ENUMERATION;
	public static String EnumerationAspectEditor_ERROR_EXECUTING_QUERY;
	public static String EnumerationAspectEditor_EXCEPTION_FETCHING_ATTRIBUTES;
	public static String EnumerationAspectEditor_EXTERNAL_URI;
	public static String EnumerationAspectEditor_ITEMS_REFERENCING_LITERALS;
	public static String EnumerationAspectEditor_NO_ATTRIBUTES_FOUND;
	public static String EnumerationAspectEditor_NO_ATTRIBUTES_USE_ENUM;
	public static String EnumerationAspectEditor_NO_PROBLEMS_FOUND;
	public static String EnumerationAspectEditor_POTENTIAL_PROBLEMS;
	public static String EnumerationAspectEditor_PRIORITY;
	public static String EnumerationAspectEditor_QUERY_NAME;
	public static String EnumerationAspectEditor_REMOVE;
	public static String EnumerationAspectEditor_REMOVEAL_AFFECTS;
	public static String EnumerationAspectEditor_REMOVE_MESSAGE;
	public static String EnumerationAspectEditor_REMOVING_WARNING;
	public static String EnumerationAspectEditor_SAME_ID;
	public static String EnumerationAspectEditor_SEVERITY;
	public static String EnumerationAspectEditor_SHOW_AFFECTED_ITEMS;
	public static String EnumerationAspectEditor_STORE_ENUM;
	public static String EnumerationAspectEditor_STORE_ENUM_PROCESS_SPEC;
	public static String EnumerationAspectEditor_STORE_ENUM_TO_DB;
	public static String EnumerationAspectEditor_VALIDATING_JOB;
	public static String EnumerationAspectEditor_WANNA_REMOVE;
	/**
	 * The Configurationlet texts come in pairs, a label plus a matching DESCRIPTION key. Both keys
	 * of a pair need to exist in the bundle.
	 */
	public static String EnumerationAttributeConfigurationlet_ALLOW_ADD_VALUE;
	public static String EnumerationAttributeConfigurationlet_ALLOW_ADD_VALUE_DESCRIPTION;
	public static String EnumerationAttributeConfigurationlet_DEFER_VALUE_SET;
	public static String EnumerationAttributeConfigurationlet_DEFER_VALUE_SET_DESCRIPTION;
	public static String EnumerationPart_ADD;
	public static String EnumerationPart_ADDING_LITERAL;
	public static String EnumerationPart_ADD_LITERAL;
	public static String EnumerationPart_AFFECTED_QUERY_NAME;
	public static String EnumerationPart_ARCHIVE;
	public static String EnumerationPart_ARCHIVED_LITERAL_SELECTED;
	public static String EnumerationPart_CHECKING_CONFLICTING_LITERALS;
	public static String EnumerationPart_DEFAULT_LITERAL;
	public static String EnumerationPart_EDIT;
	public static String EnumerationPart_EDIT_LITERAL;
	public static String EnumerationPart_EMPTY_NAME;
	public static String EnumerationPart_ENUMERATION_LITERALS;
	public static String EnumerationPart_ENUM_NAME_LABEL;
	public static String EnumerationPart_EXCEPTION_RETRIEVING_ATTRIBUTES;
	public static String EnumerationPart_EXTERNAL_URI;
	public static String EnumerationPart_EXTERNAL_VALUE;
	public static String EnumerationPart_EXTERNAL_VALUE_LABEL;
	public static String EnumerationPart_ICON_LABEL;
	public static String EnumerationPart_INVALID_EXTERNAL_URI;
	public static String EnumerationPart_JUST_SHOW_AFFECTED;
	public static String EnumerationPart_LITERAL_ENUM;
	public static String EnumerationPart_MOVE_DOWN;
	public static String EnumerationPart_MOVE_UP;
	public static String EnumerationPart_MUST_BE_NUMERIC;
	public static String EnumerationPart_NAME;
	public static String EnumerationPart_NAME_LABEL;
	public static String EnumerationPart_NONE;
	public static String EnumerationPart_NO_ATTRIBUTES_FOUND;
	public static String EnumerationPart_NO_ATTRIBUTES_MESSAGE;
	public static String EnumerationPart_NO_DEFAULT_LITERAL;
	public static String EnumerationPart_NO_ICON;
	public static String EnumerationPart_NULL_LITERAL;
	public static String EnumerationPart_REMOVE;
	public static String EnumerationPart_REMOVE_LITERAL;
	public static String EnumerationPart_REMOVE_LITERAL_MESSAGE;
	public static String EnumerationPart_SEARCHING_FOR_AFFECTED;
	public static String EnumerationPart_STORAGE_DATABASE_VALUE;
	public static String EnumerationPart_STORAGE_LABEL;
	public static String EnumerationPart_STORAGE_PROCESS_SPECIFICATION_LABEL;
	public static String EnumerationPart_UNARCHIVE;
	/**
	 * The UIEnumerationManager texts are bound from the same bundle as the editor texts above.
	 * Their keys share its single namespace, so no two fields here may have the same name.
	 */
	public static String UIEnumerationManager_ENUMERATION_HAS_ARCHIVED_DEFAULT_VALUE;
	public static String UIEnumerationManager_ENUMERATION_HAS_ARCHIVED_UNASSIGNED_VALUE;
	public static String UIEnumerationManager_ENUMERATION_HAS_INVALID_EXTERNAL_URI;
	public static String UIEnumerationManager_ENUMERATION_HAS_NO_DEFAULT_VALUE;
	public static String UIEnumerationManager_ERROR_READ_ENUM_DETAIL;
	public static String UIEnumerationManager_ERROR_READ_ENUM_TITLE;
	public static String UIEnumerationManager_ERROR_UPDATE_ENUM_DETAIL;
	public static String UIEnumerationManager_READING_DB_ENUMS;
	public static String UIEnumerationManager_UPDATING_DB_ENUMS;

	static {
		// NLS binds each field to the key of the same name in the bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instances, since the class is only a holder for static
	 * strings.
	 */
	private Messages() {
	}
}
