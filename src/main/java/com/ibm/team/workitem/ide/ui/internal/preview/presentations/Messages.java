/*
 * Holds the localized strings used by the preview presentations. The Eclipse NLS mechanism fills
 * each public static field from the bundle named below. It matches each field name to a key of the
 * same name, so renaming a field without renaming its key breaks the lookup. The static block does
 * the loading once, when the class is first used, so the fields are only read after
 * initialization. Some entries, such as DATE_TIME_PRESENTATION, OTHER_ATTACHMENT_ENUMERATION and
 * ARCHIVED_COUNT, are presumably format patterns filled in by their callers.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS
{
    /**
     * Base name of the properties files; NLS picks the locale variant from this name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.preview.presentations.messages";

    /**
     * Private because the class only serves as a holder of static fields.
     */
    private Messages()
    {
        // Do not instantiate
    }

    public static String ApprovalsPresentationMarkupPart_APPROVALS;
    
    public static String AttachmentsPresentationMarkupPart_ATTACHMENTS;
    public static String AttachmentsPresentationMarkupPart_IMAGE_ATTACHMENTS;
    public static String AttachmentsPresentationMarkupPart_OTHER_ATTACHMENTS;
    public static String AttachmentsPresentationMarkupPart_OTHER_ATTACHMENT_ENUMERATION;
    public static String AttachmentsPresentationMarkupPart_ATTACHMENT_ID_NAME;
    public static String AttachmentsPresentationMarkupPart_ID_NAME;
    public static String AttachmentsPresentationMarkupPart_ERROR_SAVING_TMP_FILE;

    public static String BooleanAttributeMarkupPart_ERROR_SAVING_TMP_IMG;
    
    public static String DiscussionPresentationMarkupPart_DISCUSSION;
    public static String DiscussionPresentationMarkupPart_DATE_TIME_PRESENTATION;
    public static String DiscussionPresentationMarkupPart_MORE_COMMENTS;
    public static String DiscussionPresentationMarkupPart_ARCHIVED_COUNT;
    public static String DiscussionPresentationMarkupPart_ERROR_CREATE_HTML_LINKS;

    public static String EnumerationAttributeMarkupPart_ERROR_SAVING_TMP_IMG;
    
    public static String EstimateAttributeMarkupPart_ESTIMATE_CORRECTION;
    
    public static String MarkupLayout_KIND_AND_ATTRIBUTE_ID_MISSING;
    public static String MarkupLayout_PRESENTATION_REQUIRES_ATTRIBUTE;
    public static String MarkupLayout_NO_DEFAULT_PRESENTATION;

    public static String MarkupPart_NOT_FOUND;
    public static String MarkupPart_NO_PERMISSION;
    public static String MarkupPart_UNASSIGNED;

    /**
     * Logged by MarkupPresentationsManager.getPart when a contributed part cannot be created.
     */
    public static String MarkupPresentationsManager_ERROR_CREATING_MARKUP;
    
    public static String ProcessAreaAttributeMarkupPart_TEAM_AREA_LABEL;
    
    public static String ResolutionAttributeMarkupPart_RESOLUTION;

    public static String StateAttributeMarkupPart_STATE;
    
    public static String TeamAreaPresentationMarkupPart_PROJECT_AREA;    
    public static String TeamAreaPresentationMarkupPart_TEAM_AREA;    
    public static String TeamAreaPresentationMarkupPart_TEAM_AREA_PROJECT_AREA_DIVIDER;


    
    static
    {
          // Initialize resource bundle.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
