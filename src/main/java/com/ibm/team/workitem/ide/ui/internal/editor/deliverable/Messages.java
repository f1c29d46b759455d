/*
 * Localized strings for the release editor UI, using Eclipse NLS. When the class loads, the static
 * initializer fills each public static String field from the property of the same name in the
 * bundle, using the current locale. The fields are only read elsewhere, as labels, titles, error
 * texts and NLS.bind patterns.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.deliverable;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {
  /**
   * Base name of the properties files; NLS resolves locale-specific variants from it.
   */
  private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.deliverable.messages"; //$NON-NLS-1$
  /**
   * Field names must match the property keys exactly; a key absent from the bundle leaves NLS's
   * missing-message placeholder in its field.
   */
  public static String DeliverableDialog_ADD_RELEASE;
  public static String DeliverableDialog_CREATION_DATE;
  public static String DeliverableDialog_DESCRIPTION;
  public static String DeliverableDialog_EDIT_RELEASE;
  public static String DeliverableDialog_EMPTY_NAME;
  public static String DeliverableDialog_NAME;
  public static String DeliverableDialog_NAME_EXISTS;
  public static String DeliverableDialog_NONE;
  public static String DeliverableDialog_ONLY_SHOW_TO_MEMBERS;
  public static String DeliverableDialog_PICK_DATE;
  public static String DeliverablePage_RELEASES_SECTION_TITLE;
  public static String DeliverablePageFactory_RELEASES_PAGE_TITLE;
  public static String DeliverablePart_ADD;
  public static String DeliverablePart_ARCHIVE;
  public static String DeliverablePart_ARCHIVE_RELEASE;
  public static String DeliverablePart_ARCHIVE_RELEASES;
  public static String DeliverablePart_ARTIFACT_LABEL;
  public static String DeliverablePart_CONFIRM_ARCHIVE;
  public static String DeliverablePart_CREATION_DATE_LABEL;
  public static String DeliverablePart_DEFINE_RELEASES;
  public static String DeliverablePart_DOWN;
  public static String DeliverablePart_EDIT;
  public static String DeliverablePart_ERROR_HANDLING_SAVE_CONFLICT;
  public static String DeliverablePart_ERROR_REFRESHING_PROJECT_AREA;
  public static String DeliverablePart_ERROR_REFRESHING_RELEASES;
  public static String DeliverablePart_HANDLING_STALE_DATA;
  public static String DeliverablePart_NAME_LABEL;
  public static String DeliverablePart_OPEN_ARTIFACT;
  public static String DeliverablePart_PROJECT_AREA_NOT_INITIALIZED;
  public static String DeliverablePart_PROJECT_INTERNAL_LABEL;
  public static String DeliverablePart_PUBLIC_LABEL;
  public static String DeliverablePart_REFRESHING_ITEMS;
  public static String DeliverablePart_RESOLVING_RELEASES;
  public static String DeliverablePart_SAVE_CONFLICT;
  public static String DeliverablePart_SAVE_CONFLICT_DISCARD;
  public static String DeliverablePart_SAVING_RELEASES;
  public static String DeliverablePart_SHOW_ARCHIVED;
  public static String DeliverablePart_UNARCHIVE;
  public static String DeliverablePart_UP;
  public static String DeliverablePart_UPDATE_DIRTY_STATE;
  public static String DeliverablePart_UPDATING_DELIVERABLES;
  public static String DeliverablePart_VISIBILITY_LABEL;
  /**
   * A pattern bound with two arguments in DeliverablePartUtil: the formatted release date first,
   * then the iteration label.
   */
  public static String DeliverablePart_RELEASE_DATE_FROM_ITERATION;
  /**
   * A pattern bound with one argument, the iteration label, when a release has no date of its own
   * or from its iteration.
   */
  public static String DeliverablePart_ITERATION_NAME;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private because the class only holds static fields and is never instantiated.
   */
  private Messages() {
  }
}
