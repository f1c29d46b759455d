/*
 * Holds the localized strings of the query editor package. On first use of the class, the static
 * initializer fills every public static String field from the properties bundle named below,
 * matching each field to the key with the same name. Callers read the fields directly, with no
 * lookup methods; some are plain labels and some, such as the patterns and formats, are templates
 * that callers fill in.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Standard Eclipse NLS resolution turns this base name into a messages.properties file in the
	 * same package, with locale-specific variants of that file chosen over it when present.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.queryeditor.messages"; //$NON-NLS-1$
    /**
     * The class holds only static fields, so the private constructor keeps anyone from creating an
     * instance.
     */
    private Messages() {
        // Do not instantiate
    }
    static {
        // Fields are bound by reflection, so a field and its properties key must keep exactly the
        // same name. Renaming one without the other breaks that field's binding.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    /**
     * The fields must stay public, static and non-final so that NLS can assign them while the
     * class is initialized.
     */
    public static String QueryEditorErrorInput_DEFAULT_QUERY_NAME;
    public static String QueryEditorErrorInput_DEFAULT_QUERY_TOOLTIP;
    public static String QueryEditorInput_DEFAULT_QUERY_NAME;
    /**
     * Used as the name of the background job that AbstractItemEditorInputFuture schedules to build
     * the real editor input.
     */
    public static String AbstractItemEditorInputFuture_LOADING_JOB_NAME;
    public static String QueryEditorInput_UNTITLED_LABEL;
	public static String TitlePart_SAVE_ACTION_LABEL;
	public static String QueryEditorTitlePart_RUN_ACTION_LABEL;
	public static String TitlePart_SAVE_AS;
	public static String QueryEditorToolkit_SLUSHBUCKET_ADD;
	public static String QueryEditorToolkit_SLUSHBUCKET_ADD_ALL;
	public static String QueryEditorToolkit_SLUSHBUCKET_REMOVE;
	public static String QueryEditorToolkit_SLUSHBUCKET_REMOVE_ALL;
	public static String QueryEditorToolkit_SLUSHBUCKET_MOVE_UP;
	public static String QueryEditorToolkit_SLUSHBUCKET_MOVE_UP_TOOLTIP;
	public static String QueryEditorToolkit_SLUSHBUCKET_MOVE_DOWN;
	public static String QueryEditorToolkit_SLUSHBUCKET_MOVE_DOWN_TOOLTIP;
	public static String QueryDetailsPage_DETAILS_TAB_NAME;
	public static String QueryDetailsPage_DETAILS_SECTION_NAME;
	public static String QueryDetailsPage_SHARING_SECTION_NAME;
	public static String QueryResultLayoutPage_RESULT_LAYOUT_TAB_NAME;
	public static String QueryResultLayoutPage_COLUMNS_SECTION_NAME;
	public static String QueryResultLayoutPage_SORTING_SECTION_NAME;
	public static String QueryConditionsPage_TAB_NAME;
	public static String QueryOutlinePage_UNASSIGNED_LABEL;
	public static String QueryOutlinePage_ATTRIBUTE_LABEL_FORMAT;
	public static String QueryEditorTitlePart_CREATE_RSS_SUBSCRIPTION;
    public static String SlushBucket_SET_DEFAULTS;
	public static String QueryEditorConfiguration_SIMPLEQUERY_TITLE;
	public static String QueryEditorConfiguration_SIMPLEQUERY_DESCRIPTION;
	public static String QueryEditorConfiguration_FULLTEXTQUERY_TITLE;
	public static String QueryEditorConfiguration_FULLTEXTQUERY_DESCRIPTION;
	public static String QueryEditorConfiguration_DATEGROUP_MENU_NAME;
	public static String QueryEditorConfiguration_DATEGROUP_SECTION_NAME;
	public static String QueryEditorConfiguration_TEXTGROUP_SECTION_NAME;
	public static String QueryEditorConfiguration_ALTERNATE_DISPLAY_NAME;
	public static String QueryEditorConfiguration_TEXTGROUP_MENU_NAME;
	public static String QueryEditorConfiguration_USERGROUP_SECTION_NAME;
	public static String QueryEditorConfiguration_USERGROUP_MENU_NAME;
	public static String QueryEditor_NAME_VALIDATION_ERROR;
	public static String QueryEditor_NAME_VALIDATION_ACTIONREQUEST;
	public static String QueryEditor_COPY_SHARING_CONFIRMATION;
	public static String QueryEditor_ERROR_TAB_NAME;
	public static String QueryEditor_ERROR_PART_NAME;
	public static String QueryEditor_COPY_OF_PATTERN;
	public static String QueryEditor_SAVE_JOB_NAME;
	public static String QueryEditor_SAVE_PROBLEM;
	public static String QueryEditor_SAVE_ERROR;
	public static String QueryEditor_OPEN_ERROR;
	public static String QueryEditor_OPEN_FAILED;
	public static String QueryEditor_SAVE_AS_TITLE;
	public static String TitlePart_STATUS_NO_DETAILS;
	public static String TitlePart_UNKNOWN_TITLE;
	public static String TitlePart_UNRESOLVED_NAME;
	public static String QueryEditorTitlePart_RESOLVE_INPUT_ERROR;
	public static String QueryEditorInputFuture_DEFAULT_QUERY_NAME;
	public static String QueryEditorInputFuture_LOADING_MESSAGE;
	public static String QueryEditorInputFuture_RESOLVE_QUERY_ERROR;
	public static String QueryEditorInputFuture_RESOLVE_QUERY_JOB_NAME;
	public static String QueryEditorInputFuture_UNKNOWN_QUERY_TYPE;
}
