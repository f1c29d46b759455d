/*
 * Holds the localized strings for the condition controls as public static fields, which Eclipse
 * NLS fills once, when the class loads, from the properties bundle named below. Each field name is
 * the key looked up in the bundle, and the fields are grouped by the control that uses them.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the bundle, which NLS resolves together with its locale variants through the
	 * class loader of Messages.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.queryeditor.control.messages"; //$NON-NLS-1$

	/**
	 * Renaming one of these fields requires renaming its key in the bundle, because NLS matches
	 * fields and keys by name.
	 */
	public static String AbstractConditionControl_INITIALIZING_INPUT;
	public static String AbstractConditionControl_LOADING_INPUT_ERROR;
	public static String AbstractConditionControl_LOADING_INPUT_MESSAGE;

	public static String BooleanConditionControl_BOOLEAN_LITERAL_FALSE;
	public static String BooleanConditionControl_BOOLEAN_LITERAL_TRUE;
	
	public static String DateConditionControl_RELATIVE_DATE_LABEL;
	public static String DateConditionControl_SPECIFIC_DATE_LABEL;

	public static String DatePickerControl_EXAMPLE_FORMAT;
	public static String DatePickerControl_PICK_DATE_TOOLTIP;

	/**
	 * Used by NumberValidator, where the range format is bound with the lower and upper bound as
	 * its two arguments.
	 */
	public static String NumberValidator_ENTER_NUMBER_MESSAGE;
	public static String NumberValidator_RANGE_MESSAGE_FORMAT;
	public static String NumberValidator_DECIMAL_VALUE_NOT_VALID;

	public static String RelativeDatePickerControl_DAYS_AGO;
	public static String RelativeDatePickerControl_DAYS_FROM_NOW;
	public static String RelativeDatePickerControl_HOURS_AGO;
	public static String RelativeDatePickerControl_HOURS_FROM_NOW;
	public static String RelativeDatePickerControl_MINUTES_AGO;
	public static String RelativeDatePickerControl_MINUTES_FROM_NOW;
	public static String RelativeDatePickerControl_MONTHS_AGO;
	public static String RelativeDatePickerControl_MONTHS_FROM_NOW;
	public static String RelativeDatePickerControl_YEARS_AGO;
	public static String RelativeDatePickerControl_YEARS_FROM_NOW;

	public static String SliderConditionControl_NO_VALUE;
	public static String SliderConditionControl_SELECTED_VALUE_FORMAT;
	
	public static String StructuredViewerControl_FILTERS_LABEL;
	public static String StructuredViewerControl_START_TYPING_INFO_TEXT;
	public static String TableViewerControl_TYPE_FILTER_TEXT;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
