/*
 * Supplies the localized text for the work item editor's user interface from one properties
 * bundle, in two ways. When the class is first initialized, the static block has Eclipse NLS fill
 * each public static String field with the value whose key equals that field's name, so callers
 * read constants such as Messages.WorkItemEditor_SAVE_WORKITEM directly. Separately, a standard
 * ResourceBundle over the same base name backs getString, for keys known only at run time. The
 * overload taking a LocalizationContext hands that lookup to the context when one is given.
 * Nothing is instantiated; all state is static and set once during class initialization.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets initializeMessages find and assign the fields below reflectively.
 * Those fields must stay public, static, non-final Strings for that assignment to take effect.
 */
public class Messages extends NLS {
	/**
	 * A bundle base name, not a file path. ResourceBundle and NLS both resolve it to
	 * messages.properties in this package on the class path, plus locale variants such as
	 * messages_fr.properties. The same name is passed to the context overload, so changing it
	 * moves all three lookups together.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.messages"; //$NON-NLS-1$

	/**
	 * Each field name is also its key in the properties file, matched exactly and
	 * case-sensitively. Renaming a field without renaming its key, or the reverse, leaves that
	 * field without its translated text. The order and blank-line grouping of the fields have no
	 * effect, because NLS matches by name alone.
	 */
	public static String AbstractWorkItemEditorInput_UNRESOLVED;
	public static String AppendWorkItemCommentOperation_ADD_COMMENT;
	public static String ApprovalsTab_APPROVALS_SECTIONNAME;
	public static String ApprovalsTab_APPROVALS_TABNAME;

	public static String AttachmentEditorInput_EXCEPTION_RESOLVING;
	public static String ChangeDecorator_DECORATION_UPDATER;
	public static String ChangeDecorator_EXCEPTION_UPDATING_DECORATION;
	public static String CustomAttributesTab_CUSTOM_TAB_NAME;
	public static String CustomAttributesTab_LEFT;
	public static String CustomAttributesTab_RIGHT;
	public static String DuplicateWorkItemAction_COPIED;
	public static String DuplicateWorkItemAction_DUPLICATE_AND_CONNECT;
	public static String DuplicateWorkItemAction_DUPLICATING_WORKITEM;
	public static String DuplicateWorkItemAction_ERROR_DUPLICATING;
	public static String EmptyCommentAction_APPEND_COMMENT_INDEX_TO_LIST;
	public static String EmptyCommentAction_EMPTY_COMMENT;
	public static String EmptyCommentAction_EMPTY_COMMENT_DIALOG_TITLE;
	public static String EmptyCommentAction_EMPTY_FOLLOWING_COMMENTS;
	public static String EmptyCommentAction_NO_COMMENT_SELECTED;
	public static String EmptyCommentAction_SELECTION_NOT_INLCUDES_COMMENT;
	public static String ExtractWorkItemOperation_ACTION_FROM_WORKITEM;
	public static String ExtractWorkItemOperation_EXTRACTING_WORKITEM;
	public static String FileHelper_ATTACHMENT_OPENED_WARNING;
	public static String FileHelper_DO_NOT_SHOW_WARNING;
	public static String FileHelper_DOWNLOADING_AND_OPENING;
	public static String FileHelper_EXCEPTION_OPENING_ATTACHMENT;
	public static String FileHelper_EXCEPTION_OPENING_FILE;
	public static String FileHelper_OPENING_ATTACHMENT;
	public static String FileHelper_SELECT_WORKSPACE_FILE;
	public static String FileHelper_SELECTED_FILE_REFERENCED_BY_MULTIPLE_RESOURCES;
	public static String FormEditorPagesRegistry_ERROR_INVALID_EDITOR_PAGE_CONTRIBUTION;
	public static String HistoryLogDomainAdapter_CREATION;
	public static String HistoryTab_HISTORY_TABNAME;
	public static String HTab_BOTTOM_SLOT_NAME;
	public static String HTab_H_TAB_TAB_NAME;
	public static String HTab_LEFT_SLOT_NAME;
	public static String HTab_RIGHT_SLOT_NAME;
	public static String HTab_TOP_SLOT_NAME;
	public static String LinksTab_ATTACHMENTS;
	public static String LinksTab_LINKS;
	public static String LinksTab_LINKS_TAB_TITLE;
	public static String LinksTab_SUBSCRIBERS;
	public static String OverviewTab_DESCRIPTION;
	public static String OverviewTab_DETAILS;
	public static String OverviewTab_DISCUSSION;
	public static String OverviewTab_OVERVIEW_TAB_TITLE;
	public static String OverviewTab_QUICK_INFORMATION;
	public static String PendingUpdateLabelProvider_RETRIEVING;

	public static String SourceViewerSupport_CONTENT_ASSIST_CATEGORY_DEFAULT_LABEL;
	public static String SourceViewerSupport_CONTENT_ASSIST_CATEGORY_FAVORITES_LABEL;
	public static String SourceViewerSupport_CONTENT_ASSIST_CATEGORY_TEMPLATES_LABEL;
	public static String SourceViewerSupport_CONTENT_ASSIST_CATEGORY_USERS_LABEL;
	public static String SourceViewerSupport_CONTENT_ASSIST_CATEGORY_WORK_ITEM_HISTORY_LABEL;
	public static String StatusLine_SHOW_MORE_DETAILS;

	public static String SubscriptionEditorDialog_ADD_BUTTON;
	public static String SubscriptionEditorDialog_ASSIGN_TO_ALL_BUTTON;
	public static String SubscriptionEditorDialog_CONTRIBUTOR_NAME_FORMAT;
	public static String SubscriptionEditorDialog_ERROR_RESOLVING_SUBSCRIBERS;
	public static String SubscriptionEditorDialog_ERROR_RESOLVING_USER_NAMES;
	public static String SubscriptionEditorDialog_LOADING_STATUS;
	public static String SubscriptionEditorDialog_REMOVE_BUTTON;
	public static String SubscriptionEditorDialog_RESOLVING_SUBSCRIBERS_OPERATION;
	public static String SubscriptionEditorDialog_RESOLVING_USER_NAMES_OPERATION;
	public static String SubscriptionEditorDialog_TITLE;
	public static String SubscriptionEditorDialog_USERS_COLUMN_HEADER;
	public static String TextLineWrapper_EXCEPTION_REMOVING_POSITION_CATEGORY;
	public static String TextLineWrapper_EXCEPTION_WRAPPING_DOCUMENT;
	public static String TextLineWrapper_EXCEPTION_WRAPPING_LINES;
	public static String TextLineWrapper_LINE_WRAPPING_UPDATE;
	public static String TextLineWrapper_UNEXPECTED_EXCEPTION;
	
	public static String UserPickerProposalComputer_ADD_MORE_USERS_DESCRIPTION;
	public static String UserPickerProposalComputer_ADD_MORE_USERS_LABEL;
	public static String UserPickerProposalComputer_RESOLVE_PROGRESS_LABEL;
	
	public static String Util_EXCEPTION_RESOLVING_WORK_ITEM;
	public static String Util_EXCEPTION_SHORTENING_STRING;
	public static String Util_INVALID_URI;
	public static String Util_WORK_ITEM;
	public static String Util_WORK_ITEM_ID;

	public static String VotesDomainAdapter_ELIPSIS;
	public static String VotesDomainAdapter_LOADING_VOTERS_LIST;
	public static String VotesDomainAdapter_VOTERS;
	public static String VotesDomainAdapter_VOTERS_LIST;
	public static String WorkItemEditor_ATTACHMENT_TOO_LARGE;
	public static String WorkItemEditor_ATTACHMENT_TOO_LARGE_MAX_SIZE_IS;
	public static String WorkItemEditor_ATTACHMENTS_ARE_LARGE;
	public static String WorkItemEditor_BOUND_EDITORLAYOUT_NOT_DEFINED;
	public static String WorkItemEditor_CANCEL;
	public static String WorkItemEditor_CHOOSE_CATEGORY;
	public static String WorkItemEditor_COMMENT_ATTACHMENT_NAME;
	public static String WorkItemEditor_COMMENTS_EXCEEDS_MAX_LENGTH;
	public static String WorkItemEditor_CREATE_ATTACHMENT_AND_SHORTEN;
	public static String WorkItemEditor_DEFINING_NEW_TAGS;
	public static String WorkItemEditor_DESCRIPTION;
	public static String WorkItemEditor_DESCRIPTION_ATTACHMENT_NAME;
	public static String WorkItemEditor_DESCRIPTION_EXCEEDS_MAX_LENGTH;
	public static String WorkItemEditor_DETERMINING_MAX_SIZE;
	public static String WorkItemEditor_FETCHING_ATTAHCHMENT_CONTENT_INFO;
	public static String WorkItemEditor_DISCARD;
	public static String WorkItemEditor_DISCARD_LOCAL_CHANGES;
	public static String WorkItemEditor_EDITOR_NO_VALID_PAGES;
	public static String WorkItemEditor_ERROR_ADDING_PAGE;
	public static String WorkItemEditor_ERROR_CREATING_PAGE;
	public static String WorkItemEditor_ERROR_GUESSING_CATEGORY;
	public static String WorkItemEditor_ERROR_LOADING_WORKITEM_FROM_REPO;
	public static String WorkItemEditor_ERROR_REFRESHING_WORKING_COPY;
	public static String WorkItemEditor_ERROR_REVERTING_WORKING_COPY;
	public static String WorkItemEditor_ERROR_SYNCHRONIZING_EDITOR;
	
	public static String WorkItemEditor_EXCEPTION_RUNNING_OPERATION;
	public static String WorkItemEditor_EXCEPTION_SAVING_WORKITEM;
	/**
	 * The tab between type and name is only whitespace. The field is matched by its name like
	 * every other one.
	 */
	public static String	WorkItemEditor_EXCEPTION_UPLOADING_ATTACHMENT;
	
	public static String WorkItemEditor_FAILED_PAGE_TITLE;
	public static String WorkItemEditor_FIND_REPLACE_DESCRIPTION;
	public static String WorkItemEditor_FIND_REPLACE_LABEL;
	public static String WorkItemEditor_FIND_REPLACE_TOOLTIP;
	public static String WorkItemEditor_FOLLOWING_ADDITIONAL_WORKITEMS_NEED_SAVING;
	public static String WorkItemEditor_FOLLOWING_WORKITEMS_CHANGED;
	public static String WorkItemEditor_GUESSING_CATEGORY;
	public static String WorkItemEditor_LOADING;
	public static String WorkItemEditor_LOADING_WORKITEM;
	public static String WorkItemEditor_LOADING_WORKITEM_STATUS;
	public static String WorkItemEditor_MERGE;
	public static String WorkItemEditor_MODIFIED_OPEN_IN_ANOTHER_EDITOR;
	public static String WorkItemEditor_NEW_COMMENT;
	public static String WorkItemEditor_NOE_EDITORLAYOUT_DEFINED;
	public static String WorkItemEditor_NOT_ALL_CHANGES_PRESERVED;
	
	public static String WorkItemEditor_OPEN_WI_FOR_PRINTING;
	
	public static String WorkItemEditor_PROJECT_AREA_ARCHIVED;
	public static String WorkItemEditor_WORK_ITEM_TYPE_ARCHIVED;
	public static String WorkItemEditor_QUICK_ASSIST;
	public static String WorkItemEditor_REFRESHING_WORKITEM;
	public static String WorkItemEditor_REVERTING_WORKITEM;
	public static String WorkItemEditor_SAVE_ADDITIONAL_CHANGES;
	public static String WorkItemEditor_SAVE_PROBLEM;
	public static String WorkItemEditor_SAVE_WORKITEM;
	public static String WorkItemEditor_SAVING_CREATES_TAG;
	public static String WorkItemEditor_SAVING_CREATES_TAGS;
	public static String WorkItemEditor_SAVING_WORKITEM;
	public static String WorkItemEditor_SHORTEN;
	public static String WorkItemEditor_SHORTEN_STATEMENT_FOLLOWED_BY_SHORTEN_QUESTION;
	public static String WorkItemEditor_SUMMARY;
	public static String WorkItemEditor_SUMMARY_EXCEEDS_MAX_LENGTH;
	public static String WorkItemEditor_SURE_TO_DISCARD;
	public static String WorkItemEditor_SYNCHRONIZE_EDITOR;
	public static String WorkItemEditor_TAG_EXCEEDS_MAX_LENGTH;
	public static String WorkItemEditor_TAGS;
	public static String WorkItemEditor_TOO_LONG;
	public static String WorkItemEditor_TYPE_OUT_OF_SYNC;
	public static String WorkItemEditor_SAVE_WORKITEM_BEFORE_NAVIGATING_TITLE;
	public static String WorkItemEditor_SAVE_WORKITEM_BEFORE_NAVIGATING_MESSAGE;
	public static String WorkItemEditor_SAVE_NEW_WORKITEM_BEFORE_NAVIGATING_MESSAGE;
	public static String WorkItemEditor_SAVE_NEW_CLEAN_WORKITEM_BEFORE_NAVIGATING_MESSAGE;

	public static String WorkItemEditor_ERROR_EXISTING_ATTACHMENT_LINKS;
	public static String WorkItemEditor_DETERMINING_EXISTING_ATTACHMENT_LINKS;
	public static String WorkItemEditor_UNASSINGED_FILED_AGAINST;
	public static String WorkItemEditor_UNKNOWN_REPO;
	public static String WorkItemEditor_UPDATE_CONFLICT;
	public static String WorkItemEditor_UPLOADING_LARGE_ATTACHMENTS;
	public static String WorkItemEditor_VALIDATING_CONNECTION;
	public static String WorkItemEditor_VALIDATING_TAGS;
	public static String WorkItemEditor_WANT_TO_GUESS_CATEGORY;
	public static String WorkItemEditor_WORKING_COPY_DISPOSAL;
	public static String WorkItemEditor_UNSUPPORTED_TEXT_FORMATTING;
	public static String WorkItemEditor_CLICK_TO_EDIT_IN_BROWSER;

	public static String WorkItemEditorActionBarContributor_DELETE;
	public static String WorkItemEditorActionBarContributor_DELETE_WITHMNEMONICS;
	public static String WorkItemEditorActionBarContributor_FIND_ALL_ACTION_MESSAGE;
	public static String WorkItemEditorActionBarContributor_FIND_ALL_MESSAGE;
	public static String WorkItemEditorActionBarContributor_FIND_ALL_TITLE;
	public static String WorkItemEditorActionBarContributor_NEXT_ANNOTATION;
	public static String WorkItemEditorActionBarContributor_PREVIOUS_ANNOTATION;
	public static String WorkItemEditorActionBarContributor_QUERY_FOR_TEXT;
	public static String WorkItemEditorActionBarContributor_QUICK_QUERY;
	public static String WorkItemEditorActionBarContributor_REFRESH;
	public static String WorkItemEditorActionBarContributor_REFRESH_WITH_SAVED_STATE;
	public static String WorkItemEditorActionBarContributor_REMOVE_OCCURENCES;
	public static String WorkItemEditorActionBarContributor_REMOVE_OCCURRENCE_ANNOTATIONS;
	public static String WorkItemEditorActionBarContributor_REVERT;
	public static String WorkItemEditorActionBarContributor_REVERT_TO_SAVED_STATE;
	
	public static String WorkItemEditorInput_ERROR_RESOLVING_URI;
	public static String WorkItemEditorInput_WORK_ITEM_EDITOR;
	public static String WorkItemEditorInput_VIEW_WORK_ITEM_PERMISSION_DENIED;
	public static String WorkItemEditorInputFuture_FETCHING_DATA;
	public static String WorkItemEditorInputFuture_LOADING_WORKITEM;
	
	public static String WorkItemEditorParts_KIND_AND_ATTRIBUTE_ID_MISSING;
	public static String WorkItemEditorParts_NO_DEFAULT_PRESENTATION;
	public static String WorkItemEditorParts_PRESENTATION_REQUIRES_ATTRIBUTE;
	
	public static String WorkItemEditorTabs_APPROVALS_LAYOUT;
	public static String WorkItemEditorTabs_CANNOT_CREATE_TAB;
	public static String WorkItemPickerProposalComputer_PROPOSAL_DESCRIPTION;
	public static String WorkItemPickerProposalComputer_PROPOSAL_LABEL;
	public static String WorkItemEditorTabs_CUSTOMATTRIBUTES_LAYOUT;
	public static String WorkItemEditorTabs_H_LAYOUT;
	public static String WorkItemEditorTabs_HISTORY_LAYOUT;
	public static String WorkItemEditorTabs_LINKS_LAYOUT;

	public static String WorkItemEditorTabs_OVERVIEW_LAYOUT;
	public static String WorkItemEditorToolkit_OPEN_LINK;
	/**
	 * This field sits out of alphabetical order, which is harmless: assignment goes by name, not
	 * by position in the class.
	 */
	public static String AbstractRequiredPropertiesUpdater_EXCEPTION_RETRIEVING_REQUIRED_PROPERTIES;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation, because the class serves only as a holder of
	 * static text and lookup helpers.
	 */
	private Messages() {
	}

	/**
	 * @param key
	 * @return a translation of key
	 */
	public static String getString(String key) {
		// Looks the key up in the separate ResourceBundle rather than in the NLS fields. Keys that
		// have no matching field can therefore still be resolved here. A null key makes
		// ResourceBundle.getString throw NullPointerException, which this catch does not handle.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns a visible marker instead of failing. For example, key "Foo"
			// gives "!Foo!", which makes an untranslated or mistyped key easy to spot on screen.
			// Because key is a String, the char '!' is joined by string concatenation, not added
			// numerically.
			return '!' + key + '!';
		}
	}

	/**
	 * Delegates to <code>context.getString(Messages.class, BUNDLE_NAME, key)</code> if context is not null.
	 * Otherwise, returns the same result as calling getString(key).
	 * 
	 */
	public static String getString(LocalizationContext context, String key) {
		// A null context falls back to the default bundle and the JVM's default locale. This gives
		// the same result, including the "!key!" marker for a missing key.
		if (context == null) {
			return getString(key);
		}
		// With a context present, this class and the bundle name are handed over unchanged. The
		// context alone decides how the key is resolved and what comes back for a missing key.
		return context.getString(Messages.class, BUNDLE_NAME, key);
	}
	
	/**
	 * Static fields and static blocks run in textual order, so this bundle is loaded only after
	 * the NLS block above has filled the fields. The block does not depend on it. If the bundle
	 * cannot be found, getBundle throws MissingResourceException during class initialization. The
	 * first use of Messages then fails, even for callers that only read the fields.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

}
