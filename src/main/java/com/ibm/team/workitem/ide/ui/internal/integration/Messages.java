/*
 * Localized strings for this package. The static initializer has Eclipse NLS assign each public
 * static String field from the bundle named below, matching each field name to a key. The private
 * constructor keeps the class from being instantiated.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings.
 */
public class Messages extends NLS {

    /**
     * Base name of the properties bundle the fields are loaded from.
     */
    private static final String BUNDLE_NAME= "com.ibm.team.workitem.ide.ui.internal.integration.messages"; //$NON-NLS-1$
    
    private Messages() {
	} 

	/**
	 * Assigned once when the class loads; renaming a field needs the same rename of its bundle
	 * key.
	 */
	public static String CreateWorkItemAction_CREATE_AND_SEARCH_SIMILAR;
	public static String CreateWorkItemAction_CREATING_WORKITEM;
	public static String CreateWorkItemAction_NEW_WORKITEM;
	public static String CreateWorkItemAction_SEARCH_SIMILAR_WORKITEMS;
	public static String CreateWorkItemFromTest_METHOD_NAME;
	public static String CreateWorkItemFromTest_TEST_FAILED;
	public static String CreateWorkItemFromMarker_NEW_WORKITEM;
	public static String CreateWorkItemFromMarker_NEW_WORKITEMS;
	public static String FindSimilarWorkItemsAction_SEARCH_SIMILAR_WORKITEMS;
	public static String FindSimilarWorkItemsFromConsole_SIMILAR_WI_CONSOLE;
	public static String FindSimilarWorkItemsFromErrorLog_SIMILAR_WI_ERRORLOG;
	public static String FindSimilarWorkItemsFromTest_SEARCH_SIMILAR_WORKITEMS;
	public static String IntegrationUtils_LOCATION;
	public static String IntegrationUtils_RESOURCE;
	public static String WorkItemHyperLink_OPEN_WORK_ITEM;
	public static String WorkItemProcessProposalProvider_EMPTY_ENTRY;
	public static String FindSimilarWorkItemsFromMarker_SIMILAR_WI_MARKER;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    } 
}
