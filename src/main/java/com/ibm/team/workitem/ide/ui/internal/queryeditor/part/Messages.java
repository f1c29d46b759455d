/*
 * Holds the localized strings for the query editor parts; Eclipse NLS fills the public static
 * fields from the messages properties bundle in this package when the class is initialized.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties file; NLS assigns each value to the field whose name matches its
     * key, so renaming a field needs the same change in the properties file.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.queryeditor.part.messages"; //$NON-NLS-1$

    public static String TermPart_AND_EXPLANATION;
    public static String TermPart_OR_EXPLANATION;

    public static String ConditionsPart_START_FROM_SCRATCH_DESCRIPTION;
    public static String ConditionsPart_START_FROM_SCRATCH_LINK;
    public static String ConditionsPart_LINKS_INTRO;
    public static String ConditionPart_UNASSIGNED_LITERAL;
    public static String ConditionPart_ATTRIBUTE_PATH_SEPARATOR;
    public static String ConditionPart_SELECTED_VALUES_CHOICEFORMAT;
    public static String ConditionPart_INFO_PARAMETER_VALUE;

    /**
     * The labels, job texts and placeholder that DetailsPart uses for its links, its description
     * field and its resolving job.
     */
    public static String DetailsPart_CREATED_BY_LABEL;
    public static String DetailsPart_DESCRIPTION_LABEL;
    public static String DetailsPart_PROJECT_AREA_LABEL;
    public static String DetailsPart_RESOLVING_JOB_ERROR;
    public static String DetailsPart_RESOLVING_JOB_MESSAGE;
    public static String DetailsPart_RESOLVING_PLACEHOLDER;

    public static String NamePart_NAME_LABEL;
    public static String NamePart_NAME_NOT_EMPTY_MESSAGE;

    public static String ColumnsPart_AVAILABLE_COLUMNS;
    public static String ColumnsPart_SELECTED_COLUMNS;
    public static String ColumnsPart_INCLUDE_ARCHIVED;
    public static String ColumnsPart_SHOW_LINKS;
    public static String SortingPart_AVAILABLE_COLUMNS;
    public static String SortingPart_COLUMN;
    public static String SortingPart_DIRECTION;
    public static String SortingPart_DIRECTION_ASC;
    public static String SortingPart_DIRECTION_DESC;
    public static String SortingPart_SELECTED_COLUMNS;
    public static String SortingPart_INCLUDE_ARCHIVED;
    public static String ConditionSelectionDomainAdapter_CONDITION_VALUE_ANY;
    public static String ConditionSelectionDomainAdapter_CONDTION_VALUE_MORE;

    public static String AddConditionActionGroup_AND_GROUP;
    public static String AddConditionActionGroup_OR_GROUP;
    public static String AddConditionActionGroup_LINKS;
    public static String AddConditionActionGroup_CUSTOM_ATTRIBUTES;

    public static String SharingPart_SECTION_EXPLANATION;
    public static String SharingPart_RESOLVING_JOB_MESSAGE;
    public static String SharingPart_TEAM_AREA_LABEL;
    public static String SharingPart_SHARE_BUTTON;
    public static String SharingPart_REMOVE_BUTTON;
    public static String SharingPart_USER_LABEL;
    public static String SharingPart_SELECT_USER;
    public static String SharingPart_SELECT_USERS_QUERY_MESSAGE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor prevents instances; the class serves only as a holder of static
     * fields.
     */
    private Messages() {
    }
}
