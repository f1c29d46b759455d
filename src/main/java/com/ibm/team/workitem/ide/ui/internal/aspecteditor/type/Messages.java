/*
 * Supplies this package's localized user-interface strings as public static fields. On first use
 * of the class, the static initializer calls Eclipse NLS.initializeMessages with BUNDLE_NAME. NLS
 * then reads the properties bundle and sets each field to the value whose key matches the field's
 * name. Callers read the fields directly, and pass them through NLS.bind when a message carries
 * placeholders. The private constructor keeps the class from being instantiated outside it.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, written with dots like a class name. It must match where
	 * the properties file sits on the class path. If it does not, none of the fields below gets a
	 * real message, and NLS reports them as missing.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.messages"; //$NON-NLS-1$
	/**
	 * The fields are public, static and not final because NLS assigns them by reflection when the
	 * class loads. Each field name is also the key in the properties file, so renaming a field
	 * means renaming its key in every locale file as well.
	 */
	public static String AddCustomAttributeWizard_TITLE;
	public static String AddCustomAttributeWizard_LOADING;
	public static String AddCustomAttributeWizard_CREATING_ATTRIBUTE;
	/**
	 * Page titles and descriptions. The SelectWorkItemTypePage title and description are read in
	 * that page's constructor, so these fields must already be filled by the time the page is
	 * built.
	 */
	public static String AddCustomAttributePage_TITLE;
	public static String AddCustomAttributePage_DESCRIPTION;
	public static String SelectWorkItemTypePage_TITLE;
	public static String SelectWorkItemTypePage_DESCRIPTION;
	/**
	 * A key only needs a field here if code reads it. A properties key with no matching field is
	 * ignored by NLS, and a field with no matching key is reported as missing.
	 */
	public static String AttributesPart_CHECK_ATTRIBUTES_IN_REPO;
	public static String AttributesPart_SHARED_TYPES_WARNING;
	public static String SyntheticWorkItemAttribute_DUPLICATE_ID;
	/**
	 * The long CustomAttributesPart_ run below follows the same prefix-per-user convention as the
	 * rest of the class. Keep new keys of that group inside it so the properties file and this
	 * list stay in step.
	 */
	public static String CustomAttributesPart_ADD_CUSTOM_ATTRIBUTE;
	public static String CustomAttributesPart_ADD_DEPENDENCY;
	public static String CustomAttributesPart_ANNOTATE_ATTRIBUTE_NAME_ID;
	public static String CustomAttributesPart_ATTRIBUTE;
	public static String CustomAttributesPart_CUSTOM_ATT_LABEL;
	public static String CustomAttributesPart_DEFAULT_VALUE_COLUMN;
	public static String CustomAttributesPart_DEPENDENCIES;
	public static String CustomAttributesPart_DEPENDENCIES_COLUMN_LABEL;
	public static String CustomAttributesPart_DUPLICATE_CUSTOM_ATTRIBUTE;
	public static String CustomAttributesPart_EDIT_CUSTOM_ATTRIBUTES;
	public static String CustomAttributesPart_EDIT_BUILT_IN_ATTRIBUTE;
	public static String CustomAttributesPart_EMPTY_ID;
	public static String CustomAttributesPart_EMPTY_NAME;
	public static String CustomAttributesPart_INVALID_EXTERNAL_URI;
	public static String CustomAttributesPart_ID;
	public static String CustomAttributesPart_ID_LABEL;
	public static String CustomAttributesPart_ID_TOO_LONG;
	public static String CustomAttributesPart_INVALID_IDENTIFIER;
	public static String CustomAttributesPart_RESERVED_IDENTIFIER;
	public static String CustomAttributesPart_LIST_OF_DEPENDENCIES;
	public static String CustomAttributesPart_NAME;
	public static String CustomAttributesPart_NAME_LABEL;
	public static String CustomAttributesPart_NAME_TOO_LONG;
	public static String CustomAttributesPart_NEW_ATTRIBUTE;
	public static String CustomAttributesPart_NO_PATH_CHARACTERS;
	public static String CustomAttributesPart_NO_TYPE;
	public static String CustomAttributesPart_NO_TYPE_ENTRY;
	public static String CustomAttributesPart_NONE;
	public static String CustomAttributesPart_NONE_PROVIDER;
	public static String CustomAttributesPart_PROVIDER_TYPE_COMMA;
	public static String CustomAttributesPart_READ_ONLY;
	public static String CustomAttributesPart_REMOVE_DEPENDENCY;
	public static String CustomAttributesPart_REUSE_ATTRIBUTE;
	public static String CustomAttributesPart_SELECT_DEPENDENCIES;
	public static String CustomAttributesPart_SELECT_EXISTING_ATTRIBUTE;
	public static String CustomAttributesPart_TYPE;
	public static String CustomAttributesPart_TYPE_LABEL;
	public static String CustomAttributesPart_EXTERNAL_URI_LABEL;
	public static String CustomAttributesPart_EXTERNAL_URI;
	public static String CustomAttributesPart_CALCULATED_VALUE_COLUMN;
	public static String CustomAttributesPart_VALUE_SET_COLUMN;
	public static String CustomAttributesPart_TYPE_NAME_WITH_TYPE_ID;
	public static String CustomAttributesPart_SHOW_ONLY_CUSTOM_ATTRIBUTES;
	public static String CustomAttributesPart_REMOVE_CUSTOM_ATTRIBUTE;
	public static String CustomAttributesPart_REMOVE_CUSTOM_ATTRIBUTE_TITLE;
	public static String CustomAttributesPart_MODIFY_BUILTIN_ATTRIBUTE_WARNING;
	/**
	 * The TypeAspectEditor_ strings start here. Any of them with placeholders must be formatted
	 * with NLS.bind and the matching number of arguments, or the placeholder text shows up
	 * literally.
	 */
	public static String TypeAspectEditor_CHECK_USAGES;
	public static String TypeAspectEditor_CHOOSE_TYPE_CATEGORY;
	public static String TypeAspectEditor_ATTRIBUTES;
	public static String TypeAspectEditor_ENTER_TC_ID;
	public static String TypeAspectEditor_ERROR_QUERY;
	public static String TypeAspectEditor_ERROR_RETRIEVING_ATTRIBUTES;
	public static String TypeAspectEditor_EVAL_QUERY;
	public static String TypeAspectEditor_GOOD_STATE;
	public static String TypeAspectEditor_ID_EXISTS;
	public static String TypeAspectEditor_LIST_OF_STATUS;
	public static String TypeAspectEditor_MANY_ITEMS;
	public static String TypeAspectEditor_MISSING_ATTRIBUTES;
	public static String TypeAspectEditor_MISSING_MESSAGE;
	public static String TypeAspectEditor_MORE_STATUS;
	public static String TypeAspectEditor_NO_PROBLEMS;
	public static String TypeAspectEditor_QUERY_RESULT_NAME;
	public static String TypeAspectEditor_REPORTING_RESULT;
	public static String TypeAspectEditor_SAVING_PA;
	public static String TypeAspectEditor_SAVING_PA_MESSAGE;
	public static String TypeAspectEditor_SHOW_LABEL;
	public static String TypeAspectEditor_SYNCH_FAILED;
	public static String TypeAspectEditor_SYNCHRONIZATION;
	public static String TypeAspectEditor_SYNCHRONIZE_LABEL;
	public static String TypeAspectEditor_SYNCHRONIZING;
	public static String TypeAspectEditor_VALIDATING;
	public static String TypeAspectEditor_WORK_ITEM_TYPES;
	/**
	 * The TypePart_ strings start here. The order of the fields has no effect on loading, because
	 * NLS matches them by name, not by position.
	 */
	public static String TypePart_ADD_TYPE;
	public static String TypePart_ALIAS_INSTRUCTIONS;
	public static String TypePart_ALIAS_DESCRIPTION;

	public static String TypePart_DUPLICATE_TYPE;
	public static String TypePart_DUPLICATE_ALIAS;
	public static String TypePart_EMPTY_ID;
	public static String TypePart_EMPTY_NAME;
	public static String TypePart_ID;
	public static String TypePart_ID_TOO_LONG;
	public static String TypePart_NAME;
	public static String TypePart_NAME_LABEL;
	public static String TypePart_NAME_TOO_LONG;
	public static String TypePart_NO_PATH_CHARACTERS;
	public static String TypePart_NO_WHITESPACES;
	public static String TypePart_REMOVE_TYPE;
	public static String TypePart_REMOVE_TYPE_X;
	public static String TypePart_REMOVING_WARNING;
	public static String TypePart_WORK_ITEM_TYPE;
	public static String TypePart_TYPE_CATEGORY;
	public static String TypePart_TYPE_CATEGORY_LABEL;
	public static String TypePart_OLD_CATEGORY;	
	public static String TypePart_NEW_CATEGORY;
	public static String TypeAspectEditor_WORKFLOW_BINDING;
	/**
	 * TypeDetailsBlock_ and TypeDetailsPiece_ labels.
	 */
	public static String TypeDetailsBlock_CATEGORY_LABEL;
	public static String TypeDetailsPiece_ALIASES_LABEL;
	public static String TypeDetailsPiece_ICON_LABEL;
	public static String TypeDetailsPiece_ID_LABEL;
	public static String TypeDetailsPiece_MANAGE_ICONS;
	public static String TypeDetailsPiece_MANAGE_ICONS_DIALOG_TITLE;
	public static String TypeDetailsPiece_NAME_LABEL;
	public static String TypeDetailsPiece_NO_ICON;
	public static String TypeDetailsPiece_UNSET_ICON_WARNING;
	public static String SelectWorkItemTypePage_VIEWER_LABEL;
	/**
	 * SelectWorkItemTypePage.validate passes this message to NLS.bind with a single argument, a
	 * comma-separated list of type names. So its text should use exactly one placeholder, {0}.
	 */
	public static String SelectWorkItemTypePage_ADD_ATTRIBUTE_WARNING;

	public static String CustomAttributesPart_ADD;
	public static String CustomAttributesPart_EDIT;
	public static String CustomAttributesPart_NO_WHITESPACES;
	public static String CustomAttributesPart_REMOVE;
	/**
	 * LinkTargetBindingsPart_ strings, followed by the removal warnings for the different
	 * combinations of bindings.
	 */
	public static String LinkTargetBindingsPart_INEXISTENT_TYPE_BINDING;
	public static String LinkTargetBindingsPart_NONE;
	public static String LinkTargetBindingsPart_SOURCE_TYPE;
	public static String TypeAspectEditor_LINK_TARGET_BINDING;
	public static String TypePart_REMOVING_CLTBINDING_WARNING;
	public static String TypePart_REMOVING_CMBINDING_WARNING;
	public static String TypePart_REMOVING_CMCLTBINDING_WARNING;
	public static String TypePart_REMOVING_EDITOR_CLTBINDING_WARNING;
	public static String TypePart_REMOVING_EDITOR_CMBINDING_WARNING;
	public static String TypePart_REMOVING_EDITOR_CMCLTBINDING_WARNING;
	public static String TypePart_REMOVING_EDITOR_WARNING;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private and empty. All state is static and filled by the static initializer, so there is
	 * nothing to construct.
	 */
	private Messages() {
	}

}
