/*
 * Holds the mail configuration editor's localized strings: when the class loads, the static block
 * has NLS read the properties bundle named by BUNDLE_NAME and set each public static String field
 * to the value stored under the key equal to that field's name, so callers just read the fields.
 */
package com.ibm.team.workitem.ide.ui.internal.mailconfig;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties files, looked up on the class path with locale suffixes; if the
     * package or file is renamed, every lookup fails.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.mailconfig.messages"; //$NON-NLS-1$
    public static String MailConfigApprovalsFormPart_EMAIL_FOR_APPROVAL;
	public static String MailConfigApprovalsFormPart_INCLUDE_MY_APPROVALS;
	public static String MailConfigEditorInput_ORIGIN_NOT_TEAMREPOSITORY;
	public static String MailConfigFormatFormPart_FORMAT_IN_HTML;
	public static String MailConfigFormPage_APPROVALS;
	public static String MailConfigFormPage_EDITOR_TAB_NAME;
	public static String MailConfigFormPage_FETCHING_CONFIG;
	public static String MailConfigFormPage_FETCHING_CONFIG_DOTDOTDOT;
	public static String MailConfigFormPage_FORMAT;
	public static String MailConfigFormPage_MAIL_IMPORTER;
	public static String MailConfigFormPage_MESSAGES_AT_ME;
	public static String MailConfigFormPage_WORKITEMS;
	public static String MailConfigMailImporterFormPart_MAIL_IMPORTER;
	public static String MailConfigMessagesAtMeFormPart_MESSAGE_AT_ME_MAILS;
	public static String MailConfigWorkItemChangesMatrix_DESELECT_ALL;
	public static String MailConfigWorkItemChangesMatrix_RELATION_CHANGE_TOOLTIP;
	public static String MailConfigWorkItemChangesMatrix_RESTORE_DEFAULTS;
	public static String MailConfigWorkItemChangesMatrix_SELECT_ALL;
    /**
     * Each field name is also its properties key, so renaming a field means renaming its key in
     * the bundle.
     */
    public static String MailConfigWorkItemsFormPart_EMAIL_FOR_CHANGES;
	public static String MailConfigWorkItemsFormPart_EMAIL_SUBSCRIBED;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    /**
     * Private because the class is only used through its static fields.
     */
    private Messages() {
    }
}
