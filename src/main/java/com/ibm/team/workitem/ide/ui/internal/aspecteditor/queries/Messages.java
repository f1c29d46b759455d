/*
 * Loads the localized labels, section titles, job messages and error texts used by the predefined
 * query editor, its details section, the query manager and the query model from the queries
 * resource bundle into public static fields.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries.messages"; //$NON-NLS-1$
	
	public static String PresentationAspectEditor_DESCRIPTION;
	public static String PredefinedQueryAspectEditor_ADD;
	public static String PredefinedQueryAspectEditor_REMOVE;
	public static String PredefinedQueryAspectEditor_PREDEFINED_QUERIES_SECTION_NAME;
	public static String PredefinedQueryAspectEditor_DETAILS_SECTION_NAME;
	public static String PredefinedQueryAspectEditor_ADD_QUERY;
	public static String PredefinedQueryDetailsSection_IDENTIFIER_LABEL;
	public static String PredefinedQueryDetailsSection_NAME_LABEL;
	public static String PredefinedQueryDetailsSection_DESCRIPTION_LABEL;
	public static String PredefinedQueryManager_ADDING_QUERIES;
	public static String PredefinedQueryManager_INVALID_QUERY;
	public static String PredefinedQueryManager_PROCESS_TEMPLATE_CHECK_FAILED;
	public static String PredefinedQueryManager_RESOLVING_QUERIES_JOB_MESSAGE;
	public static String PredefinedQueryManager_RESOLVING_QUERIES_ERROR;
	public static String PredefinedQueryManager_QUERY_VALIDATION_JOB_MESSAGE;
	/**
	 * These three texts are read into static status constants of the query model, and reading them
	 * is what initializes this class first.
	 */
	public static String PredefinedQuery_INVALID_ID_ERROR;
	public static String PredefinedQuery_NAME_EMPTY_ERROR;
	public static String PredefinedQuery_VALID_FOR_PROCESS_TEMPLATE;
	public static String PredefinedQueryDetailsSection_INFO_LINK_EXPLAIN_TEXT;
	public static String PredefinedQueryDetailsSection_EXPLANATION_LINK_FORMAT;
	public static String PredefinedQueryDetailsSection_VALIDATION_ERROR_DIALOG_TITLE;
	public static String PredefinedQueryDetailsSection_SECTION_INFO;
	
	static {
		// Field names are matched exactly to bundle keys, so renaming a field here also means
		// renaming its key in the bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
	
}
