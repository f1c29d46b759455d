package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.EditableSortColumn;
import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.common.internal.query.presentations.QueryEditorPresentation;
import com.ibm.team.workitem.common.internal.util.QueryableAttributePath;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.ControlPresentationBindingRegistry;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IQueryEditorControlFactory;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.ShortCut;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.TypeGroupDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the configuration of a QueryEditor.
 */
public class QueryEditorConfiguration
{
	
	/** Option flag asking to highlight the summary field in the table */
	public static final int OPTION_HIGHLIGHT_SUMMARY = 1;
	
	/**
	 * Title and description are wrapped as a paragraph with a link element; {0} is the link text
	 * and {1} the description line below it.
	 */
	private static final String LINK_FORMAT = "<p><a>{0}</a><br/>{1}</p>"; //$NON-NLS-1$
	
	private final QueryEditorPresentation fPresentation;
	private final List<IQueryableAttribute> fAttributes;
	private final List<IQueryableAttribute> fColumnAttributes;
	private final List<IQueryableAttribute> fDefaultColumns;
	private final List<EditableSortColumn> fDefaultSortOrder;
	
	private Map<String, String> fAttributesDisplayNameMap = new HashMap<>();
	private int fOptions;
	
	/**
	 * Constructor
	 * @param presentation the presentation for the editor
	 * @param attributes all the attributes allowed to appear in the query condition
	 * @param columnAttributes all the attributes allowed to appear in the table columns
	 * @param defaultColumns the default columns to display in the table
	 * @param defaultSortOrder the default sort order to apply to the result table
	 * @param options the option flags for the query editor
	 */
	public QueryEditorConfiguration(QueryEditorPresentation presentation,
			List<IQueryableAttribute> attributes, List<IQueryableAttribute> columnAttributes,
			List<IQueryableAttribute> defaultColumns, List<EditableSortColumn> defaultSortOrder, int options)
	{
		fPresentation = presentation;
		// The lists are wrapped, not copied, so callers cannot modify them through the getters,
		// but later changes to the passed lists still show through.
		fAttributes = Collections.unmodifiableList(attributes);
		fColumnAttributes = Collections.unmodifiableList(columnAttributes);
		fDefaultColumns = Collections.unmodifiableList(defaultColumns);
		fDefaultSortOrder = Collections.unmodifiableList(defaultSortOrder);
		fOptions = options;
		// Runs on the raw list, which holds the same elements as fAttributes; the map is filled
		// once here and only read afterwards.
		buildDisplayNameMap(attributes, fAttributesDisplayNameMap);
	}
	
	/**
	 * Creates a condition control to edit values for the given attribute
	 * @param attribute the attribute for which to create a condition control
	 * @return a condition control to edit values for the attribute
	 */
	public IConditionControl createConditionControl(IQueryableAttribute attribute)
	{
		IControlPresentationDescriptor controlPresentationDesc = 
			fPresentation.getControlPresentationDescriptor(attribute);
		IQueryEditorControlFactory controlFactory = 
			ControlPresentationBindingRegistry.getInstance().getBinding(attribute, fPresentation);
		// Returns null when no factory is bound, which matches supports() returning false for
		// attributes without a presentation id.
		return (controlFactory != null) ?
			controlFactory.createConditionControl(controlPresentationDesc) : null;
	}
	
	/**
	 * Indicates whether the query configuration supports the given attribute.
	 * Otherwise no condition control can be created for this attribute
	 * @param attribute the attribute to check
	 * @return true if the configuration supports the attribute
	 */
	public boolean supports(IQueryableAttribute attribute)
	{
		IControlPresentationDescriptor controlPresentationDesc = 
			fPresentation.getControlPresentationDescriptor(attribute);
		//if this is a contributed control, check if the binding is available
		String presentationId = controlPresentationDesc.getPresentationIdentifier();
		// A contributed control is identified by its presentation id, so only a binding registered
		// for that id counts; this assumes the descriptor returned above is never null.
		if (presentationId != null)
		{
			return ControlPresentationBindingRegistry.getInstance().hasBinding(presentationId);
		}
		else
		{
			//otherwise check if we can get a control factory for this type of attribute
			IQueryEditorControlFactory controlFactory = 
				ControlPresentationBindingRegistry.getInstance().getBinding(attribute, fPresentation);
			return (controlFactory != null);
		}
	}
	
	/**
	 * Returns the type groups to create in the context menu
	 * @return the list of type groups
	 */
	public List<TypeGroupDescriptor> getTypeGroups()
	{
		// The fixed order here is the order of the groups in the context menu. Only the text group
		// passes the extra true flag.
		ArrayList<TypeGroupDescriptor> groups = new ArrayList<>(3);
		groups.add(new TypeGroupDescriptor(
				"contributor", //$NON-NLS-1$
				Messages.QueryEditorConfiguration_USERGROUP_SECTION_NAME,
				Messages.QueryEditorConfiguration_USERGROUP_MENU_NAME));
		groups.add(new TypeGroupDescriptor(
				"timestamp", //$NON-NLS-1$
				Messages.QueryEditorConfiguration_DATEGROUP_SECTION_NAME,
				Messages.QueryEditorConfiguration_DATEGROUP_MENU_NAME));
		groups.add(new TypeGroupDescriptor(
				"mediumHtml", //$NON-NLS-1$
				Messages.QueryEditorConfiguration_TEXTGROUP_SECTION_NAME,
				Messages.QueryEditorConfiguration_TEXTGROUP_MENU_NAME,
				true));
		return groups;
	}
	
	/**
	 * Returns a list of shortcuts for creating new queries
	 * @return the ordered list of shortcuts
	 */
	public List<ShortCut> getShortCuts()
	{
		ArrayList<ShortCut> shortCuts = new ArrayList<>();
		
		// Property ids for the fields the simple-query shortcut sets up, plus "all"; the shortcut
		// list keeps this order.
		final String[] simpleQuery = new String[] {
				IWorkItem.STATE_PROPERTY,
				IWorkItem.CATEGORY_PROPERTY,
				IWorkItem.OWNER_PROPERTY,
				"all" }; //$NON-NLS-1$
		String title = NLS.bind(LINK_FORMAT, Messages.QueryEditorConfiguration_SIMPLEQUERY_TITLE,
				new Object[] { Messages.QueryEditorConfiguration_SIMPLEQUERY_DESCRIPTION });
		shortCuts.add(new ShortCut(title, Arrays.asList(simpleQuery)));
		
		// The full-text shortcut uses only the "all" entry.
		final String[] textQuery = new String[] {
				"all" }; //$NON-NLS-1$
		title = NLS.bind(LINK_FORMAT, Messages.QueryEditorConfiguration_FULLTEXTQUERY_TITLE,
				new Object[] { Messages.QueryEditorConfiguration_FULLTEXTQUERY_DESCRIPTION });
		shortCuts.add(new ShortCut(title, Arrays.asList(textQuery)));
		return shortCuts;
	}
	
	/**
	 * Returns the list of all attributes allowed for the query condition
	 * @return the list of all attributes
	 */
	public List<IQueryableAttribute> getAttributes()
	{
		return fAttributes;
	}
	
	/**
	 * Returns the list of all attributes allowed for the table column
	 * @return the list of all attributes
	 */
	public List<IQueryableAttribute> getColumnAttributes() {
		return fColumnAttributes;
	}
	
	/**
	 * Returns the default columns to display in the result table
	 * @return the default columns to display in the result table
	 */
	public List<IQueryableAttribute> getDefaultColumns()
	{
		return fDefaultColumns;
	}
	
	/**
	 * Returns the default sort order to apply to the result table
	 * @return the default sort order to apply to the result table
	 */
	public List<EditableSortColumn> getDefaultSortOrder()
	{
		return fDefaultSortOrder;
	}
	
	/**
	 * Returns whether the query editor has a given option
	 * @param option one of the option defined in this class
	 * @return true is the option is present
	 */
	public boolean hasOption(int option)
	{
		// Bitwise test, so several OPTION_ flags can be combined with OR; passing 0 always yields
		// false.
		return ((fOptions & option) != 0);
	}

	/**
	 * Returns a display name for the given attribute. This might return a different value if needed to
	 * disambiguiate for instance the same attribute name in different context
	 * @param attribute an attribute
	 * @return the display name for the given attribute
	 */
	public String getDisplayName(IQueryableAttribute attribute)
	{
		// Keys are path strings, so the same attribute reached through different parents can carry
		// different names; a missing entry means the name is unique among its peers.
		String s = fAttributesDisplayNameMap.get(QueryableAttributePath.createPathString(attribute));
		if (s != null)
			return s;
		else
			return attribute.getDisplayName();
	}

	/**
	 * Builds a map of string values for the attribute display name. The display name will be use in
	 * the query editor.
	 * Attributes of the same level sharing a display name get an alternate name including their identifier
	 * @param attributes the list of all attributes available in the query editor
	 * @param displayNameMap the display name map being built
	 */
	private void buildDisplayNameMap(List<IQueryableAttribute> attributes, Map<String, String> displayNameMap)
	{
		// Entries map a display name to the first attribute seen with it on this level; each
		// recursive call starts its own map, so only peers at the same level are compared.
		Map<String, IQueryableAttribute> peerDuplicateNameMap = new HashMap<>();
		for (IQueryableAttribute attribute : attributes)
		{
			IQueryableAttribute peerMatch = peerDuplicateNameMap.get(attribute.getDisplayName());
			if (peerMatch == null)
				peerDuplicateNameMap.put(attribute.getDisplayName(), attribute);
			else
			{
				// Both the first holder of the name and each later duplicate get "name +
				// identifier" entries. With three peers named "Owner", the first is written again
				// on each match, and all three end up disambiguated.
				displayNameMap.put(
						QueryableAttributePath.createPathString(peerMatch),
						NLS.bind(Messages.QueryEditorConfiguration_ALTERNATE_DISPLAY_NAME, peerMatch.getDisplayName(), new Object[] {peerMatch.getIdentifier()}));
				displayNameMap.put(
						QueryableAttributePath.createPathString(attribute),
						NLS.bind(Messages.QueryEditorConfiguration_ALTERNATE_DISPLAY_NAME, attribute.getDisplayName(), new Object[] {attribute.getIdentifier()}));
			}

			// Recursion follows child attributes depth-first, and a null child list stops descent.
			List<IQueryableAttribute> childAttributes = attribute.getChildAttributes();
			if (childAttributes != null)
				buildDisplayNameMap(childAttributes, displayNameMap);
		}
	}
	
}
