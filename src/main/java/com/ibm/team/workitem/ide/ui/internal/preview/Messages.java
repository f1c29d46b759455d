/*
 * Holds the localized strings of the preview package as public static fields that Eclipse's NLS
 * fills from the resource bundle named by BUNDLE_NAME when the class is first loaded. Each field
 * is matched to the bundle key with exactly its name, so renaming either a field or its key breaks
 * the lookup for that string. NLS gives a field with no key a missing-message placeholder instead
 * of leaving it null. Callers read the fields directly, and several of them serve as patterns for
 * NLS.bind.
 */
package com.ibm.team.workitem.ide.ui.internal.preview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name resolved against the class loader of Messages, so the bundle is
	 * messages.properties in this package, with locale-specific variants picked from the default
	 * locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.preview.messages"; //$NON-NLS-1$

	public static String AttachmentDomainAdapter_EXCEPTION_RESOLVING_ATTACHMENT;
	public static String AttachmentDomainAdapter_RESOLVING_ATTACHMENT;
	/**
	 * Pattern bound with the attachment id and name by the domain adapter's job info.
	 */
	public static String AttachmentDomainAdapter_RESOLVING_ATTACHMENT_ID_NAME;
	public static String AttachmentHTMLGenerator_CREATED_BY;
	public static String AttachmentHTMLGenerator_DESCRIPTION;
	public static String AttachmentHTMLGenerator_ERROR_RETRIEVING_ATTACHMENT;
	public static String AttachmentHTMLGenerator_ERROR_SAVING_ATTACHMENT;
	public static String AttachmentHTMLGenerator_ERROR_SAVING_ATTACHMENT_TO_TEMP;
	public static String AttachmentHTMLGenerator_EXCEPTION_RETRIEVING_ATTACHMENT;
	public static String AttachmentHTMLGenerator_ID;
	/**
	 * Pattern the HTML generator binds with the ID label and the numeric attachment id as its
	 * arguments.
	 */
	public static String AttachmentHTMLGenerator_ID_VALUE;
	public static String AttachmentHTMLGenerator_KILOBYTE;
	/**
	 * KILOBYTE and MEGABYTE are appended directly after the number in smartFormatSize, so any
	 * space before the unit belongs in the message text.
	 */
	public static String AttachmentHTMLGenerator_MEGABYTE;
	public static String AttachmentHTMLGenerator_NAME;
	public static String AttachmentHTMLGenerator_ON;
	public static String AttachmentHTMLGenerator_PERMISSION_DENIED;
	public static String AttachmentHTMLGenerator_SIZE;
	public static String AttachmentHTMLGenerator_TYPE;
	/**
	 * Pattern bound with the TYPE label only.
	 */
	public static String AttachmentHTMLGenerator_TYPE_VALUE;
	public static String PresentationsAwareWorkItemHTMLGenerator_PERMISSION_DENIED;
	public static String WorkItemDomainAdapter_COULD_NOT_CONNECT;
	public static String WorkItemDomainAdapter_COULD_NOT_RESOLVE;
	public static String WorkItemDomainAdapter_EXCEPTION_RESOLVING_WORKITEM;
	public static String WorkItemDomainAdapter_NOT_LOGGED_IN;
	public static String WorkItemDomainAdapter_RESOLVING;
	public static String WorkItemDomainAdapter_RESOLVING_WORKITEM;
	public static String WorkItemHTMLGenerator_APPROVAL;
	public static String WorkItemHTMLGenerator_ARCHIVED;
	public static String WorkItemHTMLGenerator_ASSIGNMENT;
	public static String WorkItemHTMLGenerator_ASSIGNMENT_LABEL;
	public static String WorkItemHTMLGenerator_ATTRIBUTE_COLON;
	public static String WorkItemHTMLGenerator_CATEGORY;
	public static String WorkItemHTMLGenerator_COLON;
	public static String WorkItemHTMLGenerator_COMMENTS;
	public static String WorkItemHTMLGenerator_CREATED;
	public static String WorkItemHTMLGenerator_CREATION;
	public static String WorkItemHTMLGenerator_CREATOR;
	public static String WorkItemHTMLGenerator_DATE_TIME_SPEPARATOR_WITHBLANK;
	public static String WorkItemHTMLGenerator_DEFECT_ID;
	public static String WorkItemHTMLGenerator_DESCRIPTION;
	public static String WorkItemHTMLGenerator_DUE;
	public static String WorkItemHTMLGenerator_ESTIMATE;
	public static String WorkItemHTMLGenerator_EXCEPTION_CREATING_HTML_LINKS;
	public static String WorkItemHTMLGenerator_MORE;
	public static String WorkItemHTMLGenerator_OWNER;
	public static String WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_1;
	public static String WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_3;
	public static String WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_4;
	public static String WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_6;
	public static String WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_7;
	public static String WorkItemHTMLGenerator_OWNER_PLANNED_PRIORITY_8;
	public static String WorkItemHTMLGenerator_PLANNED_FOR;
	public static String WorkItemHTMLGenerator_PRIORITY;
	public static String WorkItemHTMLGenerator_PROJECT;
	public static String WorkItemHTMLGenerator_RESOLUTION;
	public static String WorkItemHTMLGenerator_SEVERITY;
	public static String WorkItemHTMLGenerator_STATE;
	public static String WorkItemHTMLGenerator_SUMMARY;
	public static String WorkItemHTMLGenerator_TAGS;
	public static String WorkItemHTMLGenerator_TYPE;
	public static String WorkItemHTMLGenerator_UNASSIGNED;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; everything is read through the static fields.
	 */
	private Messages() {
	}
}
