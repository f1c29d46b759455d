/*
 * Supplies the work item preference page's localized labels: the static initializer has NLS load
 * the properties bundle named by BUNDLE_NAME and copy each value into the public static String
 * field whose name equals its key.
 */
package com.ibm.team.workitem.ide.ui.internal.preference;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.preference.messages"; //$NON-NLS-1$
    
    /**
     * A field name is its key in the bundle, so renaming a field means renaming its key too.
     */
    public static String WorkItemPreferencePage_ATTACHMENT_WARNING;
    public static String WorkItemPreferencePage_AUTO_SUBSCRIBE;
    public static String WorkItemPreferencePage_CURRENT_WORK_TRIM;
    public static String WorkItemPreferencePage_FILTER_COMPLETED_ITERATIONS;
    public static String WorkItemPreferencePage_ITERATION_GROUP_LABEL;
    public static String WorkItemPreferencePage_MAX_SHOWN_ITERATIONS;
    public static String WorkItemPreferencePage_RECENTLY_USED_CATEGORIES;
    public static String WorkItemPreferencePage_RECENTLY_USED_ITERATIONS;
    public static String WorkItemPreferencePage_REUSE_WORKITEM_EDITOR;
    public static String WorkItemPreferencePage_SHOW_OPEN_EXTERNAL_WARNING_DIALOG;
    public static String WorkItemPreferencePage_SHOW_QUICK_SEARCH_TRIM;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    /**
     * Private so that no instances are created and the class is only used through its static
     * fields.
     */
    private Messages() {
    }
}
