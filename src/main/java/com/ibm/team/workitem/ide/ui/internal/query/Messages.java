/*
 * Holds the localized strings for the query parameter wizard pages. The static initializer has
 * Eclipse NLS fill each public static String field from the bundle entry whose key matches the
 * field's name.
 */
package com.ibm.team.workitem.ide.ui.internal.query;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.query.messages"; //$NON-NLS-1$

    public static String QueryWizardDialog_FINISH_BUTTON_LABEL;

    public static String QueryParameterValueWizard_TITLE;

    public static String QueryParameterValueWizard_UNNAMED_QUERY;

    public static String QueryParameterValueWizard_UNKNOWN_QUERY_TYPE;

    public static String QueryParameterValueWizard_INFO_LOAD_CONDITION_CONTROLS;

    public static String QueryParameterValueWizard_PARAMETER_VALUE_ANY;
    
    public static String QueryParameterConditionPage_TITLE;

    public static String QueryParameterConditionPage_DESCRIPTION;

    /**
     * Pattern given to java.text.ChoiceFormat by the condition page, which picks a text by
     * selection count and then binds the count into it.
     */
    public static String QueryParameterConditionPage_SELECTED_VALUES_CHOICEFORMAT;

    public static String QueryParameterConditionPage_UNASSIGNED_LITERAL;

    public static String QueryParameterSummaryPage_TITLE;

    public static String QueryParameterSummaryPage_DESCRIPTION;

    /**
     * Runs once, when the class is first used, so every message field is filled before any page
     * reads it.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
