/*
 * Holds the shared image descriptors of this plugin as static constants, each created once when
 * the class is first loaded by asking WorkItemIDEUIPlugin for a descriptor at a path inside the
 * plugin. Only descriptors are held here; callers that turn one into an Image own that Image and
 * must dispose it. One constant, DATE, is taken from another image pool rather than loaded here.
 * Several constants point at the same file: UNKNOWN and STATE_UNKNOWN, FILTER_SELECTION_ACTION and
 * FILTER_ICON, and the five value-provider style icons. The private constructor means the class is
 * only a holder for these fields.
 */
package com.ibm.team.workitem.ide.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImagePool {

	/**
	 * Paths are relative to the plugin root and sorted into folders by use: obj16 for objects,
	 * elcl16 and dlcl16 for enabled and disabled tool icons, ovr16 for overlays, and misc,
	 * progress, wizban and attr16 for the rest.
	 */
	public static final ImageDescriptor UNKNOWN = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/generic.gif"); //$NON-NLS-1$
	
	/**
	 * An image with no visible content, usable where a slot needs an image but nothing should be
	 * drawn.
	 */
	public static final ImageDescriptor EMPTY_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/empty_icon.gif"); //$NON-NLS-1$
	public static final ImageDescriptor REFRESH = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/refresh.gif"); //$NON-NLS-1$
	/**
	 * An overlay from ovr16, meant to be drawn on top of another icon rather than on its own.
	 */
	public static final ImageDescriptor REFRESH_OVR = WorkItemIDEUIPlugin.getImageDescriptor("icons/ovr16/refresh_ovr.gif"); //$NON-NLS-1$
	public static final ImageDescriptor REMOVE = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/remove.gif"); //$NON-NLS-1$
	public static final ImageDescriptor USER = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/user.gif"); //$NON-NLS-1$
	public static final ImageDescriptor UP_ARROW = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/up.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DOWN_ARROW = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/down.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SUBSCRIPTION = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/subscript_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PARENT = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/parent_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CHILDREN = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/children_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DROPDOWN = WorkItemIDEUIPlugin.getImageDescriptor("icons/misc/dropdown.gif"); //$NON-NLS-1$

	/**
	 * Not loaded here; it is the same object as the DATE field of the other pool, so both pools
	 * always hand out one descriptor.
	 */
	public static final ImageDescriptor DATE = com.ibm.team.workitem.rcp.ui.internal.ImagePool.DATE;
	/**
	 * This and the next constant form a pair with the same file name in elcl16 and dlcl16, giving
	 * the look for an enabled and a disabled action.
	 */
	public static final ImageDescriptor FIND_DUPLICATES_ENABLED = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/finddupes_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor FIND_DUPLICATES_DISABLED = WorkItemIDEUIPlugin.getImageDescriptor("icons/dlcl16/finddupes_co.gif"); //$NON-NLS-1$

	/**
	 * Same enabled and disabled pairing as above, again with one file name in elcl16 and dlcl16.
	 */
	public static final ImageDescriptor CREATE_DUPLICATE = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/crtrelated_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CREATE_DUPLICATE_DISABLED = WorkItemIDEUIPlugin.getImageDescriptor("icons/dlcl16/crtrelated_co.gif"); //$NON-NLS-1$

	
	
	public static final ImageDescriptor JUNIT = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/junit_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TEXT_TEMPLATE = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/text_template_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WORKITEM_QUERY = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/query_workitem.gif"); //$NON-NLS-1$
	
	/**
	 * This path starts with a slash, unlike most others; FILTER_ICON names the same file without
	 * one.
	 */
	public static final ImageDescriptor FILTER_SELECTION_ACTION = WorkItemIDEUIPlugin.getImageDescriptor("/icons/elcl16/filter_ps.gif"); //$NON-NLS-1$
	
	/**
	 * A PNG, unlike most of the GIF files in this class.
	 */
	public static final ImageDescriptor THUMB_UP = WorkItemIDEUIPlugin.getImageDescriptor("/icons/elcl16/thumb_up.png"); //$NON-NLS-1$
	 
	/**
	 * These three icons come from the progress folder and show the result of a server save:
	 * nothing, info or error.
	 */
	public static final ImageDescriptor SERVER_SAVE_STATUS_NONE									= WorkItemIDEUIPlugin.getImageDescriptor("icons/progress/none_disabled.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SERVER_SAVE_STATUS_INFO									= WorkItemIDEUIPlugin.getImageDescriptor("icons/progress/info.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SERVER_SAVE_STATUS_ERROR								= WorkItemIDEUIPlugin.getImageDescriptor("icons/progress/error.gif"); //$NON-NLS-1$

	/**
	 * Points at the same file as UNKNOWN; each constant has its own path string, so editing one
	 * does not change the other.
	 */
	public static final ImageDescriptor STATE_UNKNOWN=	WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/generic.gif");  //$NON-NLS-1$
	public static final ImageDescriptor WORKITEM_CAPTURE = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/capture_small.gif"); //$NON-NLS-1$
	public static final ImageDescriptor NEW_WORKITEM = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/crtworkitem.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WORKITEM_ATTACHMENT = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/attach_obj.gif"); //$NON-NLS-1$
	
	// images for editor presentation aspect editor
	public static final ImageDescriptor PRESENTATION = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/presentation_obj.gif"); //$NON-NLS-1$
	/**
	 * Like the constants around it, used by the presentation aspect editor for the kinds of
	 * element in an editor layout.
	 */
	public static final ImageDescriptor SECTION = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/section_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TAB = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/tab_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor EDITOR = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/editor_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor HEADER = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/header_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SEPARATOR = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/separator_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TYPE_CATEGORY = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/type_categories_obj.gif"); //$NON-NLS-1$
	/**
	 * A stand-alone icon file for elements that have no icon of their own, separate from
	 * EMPTY_ICON.
	 */
	public static final ImageDescriptor NO_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/no-icon_obj.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor EDIT_PREVIEW = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/edit_overview.gif"); //$NON-NLS-1$

	public static final ImageDescriptor ADD_SELF = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/addself_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ADD_USER = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/add_user.gif"); //$NON-NLS-1$
	public static final ImageDescriptor REMOVE_SELF = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/removeself_co.gif"); //$NON-NLS-1$
	
	/**
	 * The icons from here to SUCCESS_ICON are tool icons for editing query conditions and filters.
	 */
	public static final ImageDescriptor CLEAR_SECTION_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/rem_all_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor REMOVE_CONDITION_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/rem_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ADD_CONDITION_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/add_cond.gif"); //$NON-NLS-1$
	public static final ImageDescriptor PARAMETER_CONDITION_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/assign_values_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor FILTER_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/filter_ps.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ADD_ITEM_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/add_item.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SUCCESS_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/success.gif"); //$NON-NLS-1$

	/**
	 * Plain info, warning and error icons from obj16, separate from the SERVER_SAVE_STATUS icons,
	 * which live in the progress folder.
	 */
	public static final ImageDescriptor INFO_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/info.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WARNING_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/warning.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ERROR_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/error.gif"); //$NON-NLS-1$
		
	/**
	 * Loaded from misc as a PNG, not from obj16.
	 */
	public static final ImageDescriptor LOGIN_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/misc/loginWidget.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor ESIGNATURE_ADDED_ICON =WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/signature-added.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DELETE_ESIGNATURE_ICON =WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/delete-signature.gif"); //$NON-NLS-1$
	
	/**
	 * Warning and error overlays to draw on top of another icon, separate from WARNING_ICON and
	 * ERROR_ICON above.
	 */
	public static final ImageDescriptor WARNING_OVR = WorkItemIDEUIPlugin.getImageDescriptor("icons/ovr16/warning_ovr.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ERROR_OVR = WorkItemIDEUIPlugin.getImageDescriptor("icons/ovr16/error_ovr.gif"); //$NON-NLS-1$

	public static final ImageDescriptor WORKFLOW_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/workflow_obj.gif"); //$NON-NLS-1$

	/**
	 * Comes from wizban, the folder for the larger banner images shown at the top of a wizard.
	 */
	public static final ImageDescriptor WORKITEM_QUERY_WIZARD = WorkItemIDEUIPlugin.getImageDescriptor("icons/wizban/assign_values_wizban.png"); //$NON-NLS-1$
	/**
	 * The five constants from here down all load valueprovider_obj.gif, so they look the same
	 * until a path is changed.
	 */
	public static final ImageDescriptor DEFAULT_VALUE_PROVIDER_ICON	= WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/valueprovider_obj.gif");  //$NON-NLS-1$
	public static final ImageDescriptor VALUE_PROVIDER_ICON	= WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/valueprovider_obj.gif");  //$NON-NLS-1$
	public static final ImageDescriptor VALUE_SET_PROVIDER_ICON	= WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/valueprovider_obj.gif");  //$NON-NLS-1$
	public static final ImageDescriptor CONDITION_ICON			= WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/valueprovider_obj.gif");  //$NON-NLS-1$
	public static final ImageDescriptor VALIDATOR_ICON			= WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/valueprovider_obj.gif");  //$NON-NLS-1$
	
	public static final ImageDescriptor WORKITEM_CATEGORIES = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/category_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DELETE_WORKITEM_ACTION_ICON = WorkItemIDEUIPlugin.getImageDescriptor("icons/elcl16/delete.gif"); //$NON-NLS-1$
	
	// The images for Categories definition dialog to toggle category WorkItem access(Everyone, Team Members)
	public static final ImageDescriptor CAT_WI_ACCESS_ALL = WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/unchecked.gif"); //$NON-NLS-1$ necessary box is unchecked
	public static final ImageDescriptor CAT_WI_ACCESS_TEAM	= WorkItemIDEUIPlugin.getImageDescriptor("icons/obj16/checked.gif"); //$NON-NLS-1$ category access box is checked
	/**
	 * Custom and built-in attributes get two different icons from attr16.
	 */
	public static final ImageDescriptor CUSTOM_ATTRIBUTE_ICON	= WorkItemIDEUIPlugin.getImageDescriptor("icons/attr16/custom_attribute_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor BUILT_IN_ATTRIBUTE_ICON	= WorkItemIDEUIPlugin.getImageDescriptor("icons/attr16/attribute_obj.gif"); //$NON-NLS-1$
	
	/**
	 * Private, so no instance is ever created; all access is through the static fields.
	 */
	private ImagePool() {}
}
