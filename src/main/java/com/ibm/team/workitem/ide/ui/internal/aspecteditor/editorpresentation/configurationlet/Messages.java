/*
 * Holds the localized strings for the configuration panels of the presentation editor, one public
 * static String per message key. The static initializer fills every field once, when the class is
 * first loaded, so callers simply read fields such as
 * Messages.StaticTextConfigurationlet_TEXT_EMPTY. Field names carry the name of the panel that
 * uses them as a prefix, and some values are patterns that are filled in later with NLS.bind.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages assign the fields reflectively. They must therefore stay
 * public, static and non-final.
 */
public class Messages extends NLS {

	/**
	 * Base name of the resource bundle. Its keys are matched to the field names below, so renaming
	 * a field also means renaming its key.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet.messages"; //$NON-NLS-1$

	/**
	 * The constructor is private because the class is used only through its static fields.
	 */
	private Messages() {
	}

	static {
		// Runs before any field can be read. It loads the bundle for the current locale and copies
		// each key's text into the field with the same name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String ApprovalsConfigurationlet_COMMENTS;
	public static String ApprovalsConfigurationlet_COMMENTS_DESCRIPTION;
	public static String ApprovalsConfigurationlet_UNCONFIGURED_PRESENTATION;

	public static String Configurationlet_ADD_PROPERTY;
	public static String Configurationlet_DEPENDING_ON_CONTENT;
	public static String Configurationlet_EDIT;
	public static String Configurationlet_EDIT_PROPERTIES;
	public static String Configurationlet_EDIT_STATES;
	public static String Configurationlet_FALSE;
	public static String Configurationlet_HIDE_IF_EMPTY;
	public static String Configurationlet_HIDE_IF_EMPTY_DESCRIPTION;
	public static String Configurationlet_HIDE_IF_NO_LINKS_EXIST_DESCRIPTION;
	public static String Configurationlet_HIDE_IF_NO_LINKS_EXIST;
	public static String Configurationlet_HIDE_IF_NO_ASSOCIATION_EXISTS;
	public static String Configurationlet_HIDE_IF_NO_ASSOCIATION_EXISTS_DESC;
	public static String Configurationlet_HIDE_IN_STATES;
	public static String Configurationlet_HIDE_IN_STATES_DESCRIPTION;
	public static String Configurationlet_HIDE_ON_CREATION;
	public static String Configurationlet_HIDE_ON_CREATION_DESCRIPTION;
	public static String Configurationlet_INHERIT_FROM_ATTRIBUTE;
	public static String Configurationlet_KEY;
	/**
	 * Used as a pattern by NLS.bind with the field label as its only argument, so every
	 * translation must keep the placeholder.
	 */
	public static String Configurationlet_LABEL_COMMA;
	public static String Configurationlet_LIST_OF_STATE_NAMES;
	public static String Configurationlet_PROPERTIES;
	public static String Configurationlet_READ_ONLY;
	public static String Configurationlet_READ_ONLY_DESCRIPTION;
	public static String Configurationlet_REMOVE_PROPERTY;
	public static String Configurationlet_SELECT_STATES;
	public static String Configurationlet_SHOW_LABEL;
	public static String Configurationlet_SHOW_LABEL_DESCRIPTION;
	public static String Configurationlet_TRUE;
	public static String Configurationlet_UNCONFIGURED_LINK_TYPE;
	public static String Configurationlet_VALUE;

	public static String ContributorConfigurationlet_WARNING_MESSAGE;
	public static String ContributorConfigurationlet_WARNING_MESSAGE_DESCRIPTION;

	public static String ESignatureConfigurationlet_TIMEOUT;
	public static String ESignatureConfigurationlet_TIMEOUT_DESCRIPTION;

	public static String ItemConfigurationlet_ITEM_TYPE;
	public static String ItemConfigurationlet_ITEM_TYPE_ANY;
	public static String ItemConfigurationlet_ITEM_TYPE_DESCRIPTION;

	public static String LinksConfigurationlet_LINK_TYPE_FILTER;
	public static String LinksConfigurationlet_LINK_TYPE_FILTER_DESCRIPTION;
	public static String LinksConfigurationlet_NO_LINK_TYPES_UNCONFIGURED;
	public static String LinksConfigurationlet_LABEL_SELECT_ALL_BUTTON;
	public static String LinksConfigurationlet_LABEL_DESELECT_ALL_BUTTON;

	public static String ListAttributeConfigurationlet_SIZE_DESCRIPTION;
	public static String ListAttributeConfigurationlet_SIZE_LABEL;

	public static String ListCheckedListConfigurationlet_ENUMERATION;
	public static String ListCheckedListConfigurationlet_ENUMERATION_DESCRIPTION;
	public static String ListCheckedListConfigurationlet_UNCONFIGURED_ENUMERATION;

	/**
	 * UNCONFIGURED_QUICK_INFO is both a combo entry and the value that isValid compares against.
	 * QUICK_INFO_CONFIGURATION_UNCONFIGURED is the error text shown while that entry is selected.
	 */
	public static String QuickInformationConfigurationlet_QUICK_INFO_CONFIGURATION;
	public static String QuickInformationConfigurationlet_QUICK_INFO_CONFIGURATION_DESCRIPTION;
	public static String QuickInformationConfigurationlet_QUICK_INFO_CONFIGURATION_UNCONFIGURED;
	public static String QuickInformationConfigurationlet_UNCONFIGURED_QUICK_INFO;

	/**
	 * UNCONFIGURED_LINK_TYPE is the placeholder that isValid checks for. LINK_TYPE_UNCONFIGURED is
	 * the error text reported when it is selected.
	 */
	public static String ReferenceConfigurationlet_LINK_TYPE;
	public static String ReferenceConfigurationlet_LINK_TYPE_DESCRIPTION;
	public static String ReferenceConfigurationlet_LINK_TYPE_UNCONFIGURED;
	public static String ReferenceConfigurationlet_UNCONFIGURED_LINK_TYPE;

	/**
	 * TEXT_EMPTY is the error reported when the static text box is empty.
	 */
	public static String StaticTextConfigurationlet_TEXT;
	public static String StaticTextConfigurationlet_TEXT_DESCRIPTION;
	public static String StaticTextConfigurationlet_TEXT_EMPTY;

	public static String ValueSetPickerConfigurationlet_ALLOW_ANY_VALUE;
	public static String ValueSetPickerConfigurationlet_ALLOW_ANY_VALUE_DESCRIPTION;

	/**
	 * RICHTEXT_EMPTY is the error reported when the editor holds no HTML. BOLD_ACTION and
	 * ITALIC_ACTION label the entries in the editor's context menu.
	 */
	public static String StaticRichTextConfigurationlet_RICHTEXT;
	public static String StaticRichTextConfigurationlet_RICHTEXT_DESCRIPTION;
	public static String StaticRichTextConfigurationlet_RICHTEXT_EMPTY;
	public static String StaticRichTextConfigurationlet_BOLD_ACTION;
	public static String StaticRichTextConfigurationlet_ITALIC_ACTION;

	public static String TargetConfigurationlet_WARNING_MESSAGE;
	public static String TargetConfigurationlet_WARNING_MESSAGE_DESCRIPTION;
	public static String TargetConfigurationlet_DISABLE_WARNING_MESSAGE;
	public static String TargetConfigurationlet_DISABLE_WARNING_MESSAGE_DESCRIPTION;

	public static String TimestampAttributeConfigurationlet_MODE;
	public static String TimestampAttributeConfigurationlet_MODE_DATE;
	public static String TimestampAttributeConfigurationlet_MODE_DATETIME;
	public static String TimestampAttributeConfigurationlet_MODE_DESCRIPTION;
	public static String TimestampAttributeConfigurationlet_UNCONFIGURED_MODE;

	public static String TimeEstimatesConfigurationlet_INCOMPATIBLE_KIND;

	// ListAttribute configuration
	public static String StringListAttributeConfigurationlet_ALLOW_ANY_VALUE;
	public static String StringListAttributeConfigurationlet_ALLOW_ANY_VALUE_DESCRIPTION;

	public static String IntegerConfigurationLet_DO_NOT_FORMAT;
	public static String IntegerConfigurationLet_DO_NOT_FORMAT_DESCRIPTION;

}
