/*
 * Shows, in a sortable SWT table, the attributes of the work item type category picked in a type
 * list, and lets the user add, edit and remove them. selectionChanged sets fCategory and makes it
 * the viewer input. The content provider then lists that category's custom attributes and, unless
 * the checkbox is ticked, the built-in repository attributes. The label provider computes the
 * provider and dependency texts and caches them on each attribute, and AttributeTableSorter reads
 * those cached values back to sort. Every change goes through the category or the attribute, calls
 * setDirty on the tracker, and reaches the table again through fListener.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.common.internal.model.EnumerationListAttributeType;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveButtonsAndContextMenu;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveUi;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.CategoryWarning;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Attribute editor UI in the Work Item type editor.
 */
public class AttributesPart extends TeamFormPart implements AddEditRemoveUi, ISelectionChangedListener{

	/**
	 * Key under which the label provider caches the dependency column text on each attribute, so
	 * the sorter can compare it later.
	 */
	private static final String DEPENDENCY = "dependency"; //$NON-NLS-1$

	static final String EMPTY = ""; //$NON-NLS-1$

	/**
	 * A mapping between names of enumerations and the names of their corresponding types. Passed in
	 * by the UI
	 */
	private Map<String, String> fEnumerationNamesToTypes = new HashMap<String, String>();

	/**
	 * Current type category displayed in the attributes part.
	 */
	private TypeCategory fCategory;

	/**
	 * Created in createViewer, so any method that touches it assumes createContent has already
	 * run.
	 */
	private TableViewer fAttributeViewer;

	/**
	 * Add, edit and remove buttons plus the context menu; they call back into addEvent, editEvent
	 * and removeEvent through AddEditRemoveUi.
	 */
	private AddEditRemoveButtonsAndContextMenu fAerButtonsAndContext;

    /**
     * Enabled only while a single type is selected. Its clicks flip fShowCustomAttrsOnly.
     */
    private Button fCustomCheckbox;

    // Attributes from the repository; the built-in ones among them are
    // listed in addition to the custom attributes of the category.
    private Set<TypeCategory.CustomAttribute> fRepositoryAttributes = new HashSet<TypeCategory.CustomAttribute>();

    //The attributes that are used already in this process aspect
    private Set<TypeCategory.CustomAttribute> fReusedCustomeAttributed = new HashSet<TypeCategory.CustomAttribute>();

    /**
     * Owns the images made for the name and provider columns. They are released together in
     * dispose.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	/**
	 * Every change that must be saved calls setDirty on this tracker.
	 */
	private final IDirtyStateTracker fTracker;
	/**
	 * Supplies all categories for the attribute lookups and validation, and gets asked to reflow
	 * the layout when the number of rows changes.
	 */
	private final TypeAspectEditor fReflowableContainer;
    /**
     * Banner shown when the current category is shared by more than one type.
     */
    private CategoryWarning fCatWarning;

    // Is the checkbox "Show only custom attributes" checked?
    private boolean fShowCustomAttrsOnly=false;

    /**
     * When true, every attribute except one reused in this aspect may have its id and type edited,
     * not just the ones in fEditableAttributes.
     */
    private boolean fTemplate = false;

	/**
	 * Fixed column indices: name 0, external URI 1, type 2. The provider columns follow from
	 * WHITELIST_OFFSET.
	 */
	private static final int COL_NAME = 0;
	private static final int COL_EXTERNAL_URI = 1;
	private static final int COL_TYPE = 2;

	private static final String ID_LABEL = Messages.CustomAttributesPart_ID_LABEL;
	private static final String NAME_LABEL = Messages.CustomAttributesPart_NAME_LABEL;
    private static final String EXTERNAL_URI_LABEL = Messages.CustomAttributesPart_EXTERNAL_URI_LABEL;
	private static final String TYPE_LABEL = Messages.CustomAttributesPart_TYPE_LABEL;

	/**
	 * Maps column header labels to column indices. It is filled in the static block.
	 */
	private static final Map<String, Integer> PROP_COL = new HashMap<String, Integer>();

	/** Identifiers of the supported custom attribute types, without enumeration types. */
	public static final List<String> CUSTOMTYPES = new ArrayList<String>();

	// Provider types shown as table columns, in column order
	static final List<ProviderType> WHITELIST = Arrays.asList(new ProviderType[] { ProviderType.DEFAULT_VALUE_PROVIDER,
		ProviderType.VALUE_PROVIDER, ProviderType.VALUE_SET_PROVIDER, ProviderType.VALIDATOR });

	/**
	 * Provider types and their column captions. The static block fills this for three of the four
	 * WHITELIST entries.
	 */
	public static final Map<ProviderType, String> WHITELIST_DISPLAY_NAMES = new HashMap<ProviderType, String>();

	/**
	 * Available provider configurations per provider type, set from outside. Both the label
	 * provider and the dialogs use them to turn a providerId into a label and an icon.
	 */
	private Map<ProviderType, List<Configuration>> fProviders;

	/**
	 * Index of the first provider column, directly after the three fixed columns.
	 */
	private static final int WHITELIST_OFFSET = 3;

	/**
	 * With four WHITELIST entries this is 3 + 4 = 7, so it equals the index the column-creation
	 * loop ends on for the dependencies column.
	 */
	private static final int COL_DEPENCENCY = WHITELIST_OFFSET + WHITELIST.size();

	/**
	 * Evaluates to 3 + 4 + 1 = 8. No table column is created at this index, and it is only
	 * referenced as the PROP_COL entry for the ID label.
	 */
	private static final int COL_ID = WHITELIST_OFFSET + WHITELIST.size() + 1;

	/**
	 * Runs once per class load, after the static fields declared above it are initialized, because
	 * it reads the label constants and WHITELIST.
	 */
	static
	{
		PROP_COL.put(ID_LABEL, COL_ID);
		PROP_COL.put(NAME_LABEL, COL_NAME);
		PROP_COL.put(EXTERNAL_URI_LABEL, COL_EXTERNAL_URI);
		PROP_COL.put(TYPE_LABEL, COL_TYPE);

		// Keeps every supported custom attribute type except enumeration types, which come
		// separately from the enumeration map.
		for (AttributeType t : AttributeTypes.getAttributeTypes()) {
			if (AttributeTypes.isSupportedCustomAttributeType(t.getIdentifier())
					&& !(AttributeTypes.isEnumerationAttributeType(t.getIdentifier()))) {
				CUSTOMTYPES.add(t.getIdentifier());
			}
		}
		WHITELIST_DISPLAY_NAMES.put(ProviderType.DEFAULT_VALUE_PROVIDER, Messages.CustomAttributesPart_DEFAULT_VALUE_COLUMN);
		WHITELIST_DISPLAY_NAMES.put(ProviderType.VALUE_PROVIDER, Messages.CustomAttributesPart_CALCULATED_VALUE_COLUMN);
		WHITELIST_DISPLAY_NAMES.put(ProviderType.VALUE_SET_PROVIDER, Messages.CustomAttributesPart_VALUE_SET_COLUMN);
	}

	/**
	 * Attributes whose id and type may be edited. addEvent adds newly created ones and removeEvent
	 * removes deleted ones, and the getter hands out this live set rather than a copy.
	 */
	protected Set<TypeCategory.CustomAttribute> fEditableAttributes = new HashSet<TypeCategory.CustomAttribute>();

	/**
	 * Returns the live set itself, so changes made by callers affect editEvent's editability
	 * check.
	 */
	public Set<TypeCategory.CustomAttribute> getEditableAttributes() {
		return fEditableAttributes;
	}

	/**
	 * Construct the custom attributes editor part.
	 * @param tracker
	 * @param reflowableControl
	 */
	public AttributesPart(IDirtyStateTracker tracker, TypeAspectEditor reflowableControl) {
		// The tracker and the container are fixed for the life of the part. Widgets are built
		// later in createContent.
		fTracker = tracker;
		fReflowableContainer=reflowableControl;
	}

	private void setDirty() {
		fTracker.setDirty();
	}

	/**
	 * Controls whether editEvent opens attributes for id and type edits regardless of
	 * fEditableAttributes.
	 */
	public void setTemplate(boolean template) {
		fTemplate = template;
	}

	public boolean stretchHorizontally() {
		return true;
	}

	public boolean stretchVertically() {
		return true;
	}

	/**
	 * Builds all widgets. The table stays empty until selectionChanged supplies a category.
	 */
	public void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		createViewer(parent);
	}

	/**
	 * Expects enumeration names as keys and type identifiers as values.
	 * convertEnumerationTypeToName searches it in reverse.
	 */
	public void setEnumerationNamesToTypes(Map<String, String> enumerationNamesToTypes) {
		fEnumerationNamesToTypes = enumerationNamesToTypes;
	}

	/**
	 * Replaces the set used for built-in rows, lookups and dependency names. A table refresh is
	 * needed for the rows to change.
	 */
	public void setRepositoryAttributes(Set<TypeCategory.CustomAttribute> repositoryAttributes) {
		fRepositoryAttributes = repositoryAttributes;
	}

	public void setAvailableProviders(Map<ProviderType, List<Configuration>> providers) {
	    fProviders = providers;
	}

	/**
	 * Lays out a 4-column grid. The warning spans all 4; the checkbox, an empty filler label and
	 * the 2-column hyperlink share a row; the table spans 3 columns below them.
	 */
	private void createViewer(Composite parent) {
		final FormToolkit toolkit = getSite().getToolkit();
		Composite comp = toolkit.createComposite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(data);
		// Four columns so that the table's span of 3 leaves one cell on its row.
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 0;
		comp.setLayout(layout);


		fCatWarning = new CategoryWarning(comp, 4, toolkit, fResourceManager);

		fCustomCheckbox = new Button(comp, SWT.CHECK);
		GridDataFactory.fillDefaults().span(1, 1).applyTo(fCustomCheckbox);
		fCustomCheckbox.setText(Messages.CustomAttributesPart_SHOW_ONLY_CUSTOM_ATTRIBUTES);
        new Label(comp, SWT.NONE);

        fCustomCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
              // Flips the flag rather than reading the checkbox state. The refresh reruns the
              // content provider, which reads the flag.
              fShowCustomAttrsOnly = !fShowCustomAttrsOnly;
              fAttributeViewer.refresh();
            }
        });

        // Asks the container to validate the current category against the repository. fCategory
        // may be null if no type is selected.
        Hyperlink checkAttributes = toolkit.createHyperlink(comp, Messages.AttributesPart_CHECK_ATTRIBUTES_IN_REPO, SWT.NONE);
        GridDataFactory.fillDefaults().span(2, 1).align(SWT.END, SWT.TOP).applyTo(checkAttributes);

        checkAttributes.addHyperlinkListener(new HyperlinkAdapter() {
        	@Override
        	public void linkActivated(HyperlinkEvent e) {
        		fReflowableContainer.validate(fCategory);
        	}
		});

		// A single sorter instance. handleColumnSelectionSorting gets it back from the viewer and
		// changes its state in place.
		final AttributeTableSorter tableSorter = new AttributeTableSorter();

		// create the default attributes table.
		Table table = new Table(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The preferred height is 11 rows and the minimum is 6, both measured from the table's row
		// height. The table does not grab extra vertical space.
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 400;
		data.minimumHeight = table.getItemHeight() * 6;
		data.horizontalSpan = 3;
		data.grabExcessVerticalSpace = false;
		data.heightHint = table.getItemHeight() * 11;
		data.verticalIndent = 7;
		table.setLayoutData(data);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setWidth(120);
		column.setResizable(true);
		column.setText(NAME_LABEL);
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleColumnSelectionSorting(((TableColumn) e.widget), COL_NAME);
			}
		});

        column = new TableColumn(table, SWT.NONE);
        column.setWidth(200);
        column.setResizable(true);
        column.setText(EXTERNAL_URI_LABEL);
        column.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                handleColumnSelectionSorting(((TableColumn) e.widget), COL_EXTERNAL_URI);
            }
        });

		column = new TableColumn(table, SWT.NONE);
		column.setWidth(180);
		column.setResizable(true);
		column.setText(TYPE_LABEL);
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleColumnSelectionSorting(((TableColumn) e.widget), COL_TYPE);
			}
		});

		// One movable column per WHITELIST entry, in list order, starting at index 3. Each header
		// click sorts by that column's own index.
		int providerColumn = WHITELIST_OFFSET;
		for (final ProviderType type : WHITELIST) {
			// A copy fixed for each iteration, so each listener keeps its own index instead of the
			// loop counter's final value.
			final int columnIndex = providerColumn;
			column = new TableColumn(table, SWT.NONE);
			column.setWidth(150);
			column.setResizable(true);
			column.setText(AttributesUtil.getDisplayName(type));
			column.setMoveable(true);
			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleColumnSelectionSorting(((TableColumn) e.widget), columnIndex);
				}
			});
			providerColumn++;
		}

		column = new TableColumn(table, SWT.NONE);
		column.setWidth(150);
		column.setResizable(true);
		column.setMoveable(true);
		column.setText(Messages.CustomAttributesPart_DEPENDENCIES_COLUMN_LABEL);
		// After the loop providerColumn is 3 + 4 = 7, the same index COL_DEPENCENCY holds.
		final int dependencyIndex = providerColumn;
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleColumnSelectionSorting(((TableColumn) e.widget), dependencyIndex);
			}
		});

		fAttributeViewer = new TableViewer(table);
		fAttributeViewer.setSorter(tableSorter);
		// Computes cell text and icons per column. The provider and dependency texts are also
		// stored on the attribute with setComputedVisualValue, which is where the sorter reads
		// them from.
		fAttributeViewer.setLabelProvider(new ITableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof TypeCategory.CustomAttribute) {
					TypeCategory.CustomAttribute customAttribute = (TypeCategory.CustomAttribute) element;
					// Appends the id when another custom attribute of the category has the same
					// name. For example, two attributes named Size become distinguishable by their
					// ids. Repository built-ins are not checked here.
					if (columnIndex == COL_NAME) {
						String name = customAttribute.getName();
						for (TypeCategory.CustomAttribute attr : fCategory.getCustomAttributes()) {
							if (attr != element) {
								if (attr.getName().equals(name)) {
									name = NLS.bind(Messages.CustomAttributesPart_TYPE_NAME_WITH_TYPE_ID, name, customAttribute.getId());
									break;
								}
							}
						}
						return name;
					}
					if (columnIndex == COL_EXTERNAL_URI) {
					    return customAttribute.getExternalURI();
					}
					// An attribute with no type shows the NO_TYPE display name instead of failing.
					if (columnIndex == COL_TYPE) {
						String type = customAttribute.getAttributeType();
						if (type == null) {
							type = AttributesUtil.NO_TYPE;
						}
						// Enumeration types are shown under their enumeration name, looked up
						// through the name-to-type map.
						type = convertEnumerationTypeToName(type);
						return AttributeTypes.getDisplayName(null, type);
					}
					// This check comes before the provider range check, so index 7 is handled
					// here.
					if (columnIndex == COL_DEPENCENCY) {
						String depString = buildDependencyString((TypeCategory.CustomAttribute) element);
						// Cached so that sorting by this column compares the same text the cell
						// shows.
						customAttribute.setComputedVisualValue(DEPENDENCY, depString);
						return depString;
					}
					// Indices 3 to 6 map to WHITELIST entries 0 to 3 by subtracting
					// WHITELIST_OFFSET.
					if (columnIndex >= WHITELIST_OFFSET && columnIndex < WHITELIST_OFFSET + WHITELIST.size()) {
						ProviderType providerType = WHITELIST.get(columnIndex - WHITELIST_OFFSET);
						String providerName = findProviderName(customAttribute, providerType);
						// Cached under the provider type's string form, which is the key the
						// sorter uses.
						customAttribute.setComputedVisualValue(providerType.toString(), providerName);
						return providerName;
					}
				}
				// Non-attribute elements and unknown columns get no text.
				return null;
			}
			// Joins the names of every dependsOn child element in document order by repeatedly
			// binding the message pattern. The result is empty when the attribute has no model
			// element or no dependencies.
			private String buildDependencyString(TypeCategory.CustomAttribute attribute) {
				String dependencies = EMPTY;
				if (attribute.getElement() != null) {
					for (ModelElement e : attribute.getElement().getChildElements()) {
						// Only dependsOn children count. Their id attribute is resolved through
						// findAttribute.
						if (e.getName().equals("dependsOn")) { //$NON-NLS-1$
							String id = e.getAttribute("id"); //$NON-NLS-1$
							CustomAttribute attr = findAttribute(id);
							// If the id cannot be resolved to an unambiguous name, the raw id is
							// shown instead.
							String name = AttributesUtil.getUnambiguousAttributeName(attr, AttributesUtil.getExistingAttributes(
									fCategory, fRepositoryAttributes));
							if (name == null) {
								name = id;
							}
							// The first name starts the list and each later name is appended with
							// the pattern. For A, B and C this gives bind(bind(A, B), C).
							if (EMPTY.equals(dependencies)) {
								dependencies = name;
							} else {
								dependencies = NLS.bind(Messages.CustomAttributesPart_LIST_OF_DEPENDENCIES, dependencies, name);
							}

						}
					}

				}
				return dependencies;
			}
			// Reads the providerId of each child element named after the provider type. If several
			// match, the last one decides. The id is replaced by the configuration label when a
			// configuration with that identifier exists, otherwise the raw id is returned.
			private String findProviderName(TypeCategory.CustomAttribute attribute, ProviderType providerType) {
				String name = null;
				if (attribute.getElement() == null) {
					return name;
				}
				// No early break here, so a later matching child overwrites the name from an
				// earlier one.
				for (ModelElement e : attribute.getElement().getChildElements()) {
					if (e.getName().equals(providerType.getId())) {
						String providerId = e.getAttribute("providerId"); //$NON-NLS-1$
						if (providerId != null) {
							name = providerId;
							// With no configurations for this type the raw providerId stays as the
							// shown name.
							if (fProviders.get(providerType) != null) {
								for (IConfiguration conf : fProviders.get(providerType)) {
									if (providerId.equals(conf.getIdentifier())) {
										name = conf.getLabel();
										break;
									}
								}
							}
						}
					}
				}
				return name;
			}

			// Returns the icon of the first configuration whose identifier matches a providerId.
			// It returns null when there is no model element, no match or no icon URL.
			private Image findProviderImage(TypeCategory.CustomAttribute attribute, ProviderType providerType) {
				if (attribute.getElement() == null) {
					return null;
				}
				for (ModelElement e : attribute.getElement().getChildElements()) {
					if (e.getName().equals(providerType.getId())) {
						String providerId = e.getAttribute("providerId"); //$NON-NLS-1$
						// Requires fProviders to have been set before the table renders a provider
						// column.
						if (providerId != null && fProviders.get(providerType) != null) {
							for (IConfiguration conf : fProviders.get(providerType)) {
								if (providerId.equals(conf.getIdentifier())) {
									URL iconURL= conf.getIconURL();
									if (iconURL != null) {
										ImageDescriptor image = WorkItemUI.getImageDescriptor(iconURL);
										return JazzResources.getImageWithDefault(fResourceManager,image);
									}
								}
							}
						}
					}
				}
				return null;
			}
			// The name column shows a custom or built-in icon, and the provider columns show the
			// provider's icon. All other columns show none.
			public Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == COL_NAME && element instanceof TypeCategory.CustomAttribute ){
					TypeCategory.CustomAttribute attribute = (TypeCategory.CustomAttribute)element;
					if(attribute.isCustomAttribute()){
						return JazzResources.getImageWithDefault(fResourceManager,ImagePool.CUSTOM_ATTRIBUTE_ICON);
					} else {
						return JazzResources.getImageWithDefault(fResourceManager,ImagePool.BUILT_IN_ATTRIBUTE_ICON);
					}
				}
				// Same index range and mapping as in getColumnText.
				if (columnIndex >= WHITELIST_OFFSET && columnIndex < WHITELIST_OFFSET + WHITELIST.size()) {
					return findProviderImage((TypeCategory.CustomAttribute) element, WHITELIST.get(columnIndex - WHITELIST_OFFSET));
				}

				return null;
			}
			public void addListener(ILabelProviderListener listener) {
				// The label provider requires no special actions for listeners
			}
			public void dispose() {
				// Nothing to dispose
			}
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			public void removeListener(ILabelProviderListener listener) {
				// The label provider requires no special actions for listeners
			}
		});
		// The viewer input is the selected TypeCategory. Any other input yields null elements.
		fAttributeViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof TypeCategory) {
					// Custom attributes of the category, followed by the built-in repository attributes
					// unless only custom attributes are to be shown
					List<TypeCategory.CustomAttribute> attrListCurrent = ((TypeCategory) inputElement).getCustomAttributes();
					List<TypeCategory.CustomAttribute> attrList= new ArrayList<TypeCategory.CustomAttribute>(attrListCurrent.size());
					for (Iterator<TypeCategory.CustomAttribute> iterator = attrListCurrent.iterator(); iterator.hasNext();) {
					    TypeCategory.CustomAttribute attribute = iterator.next();
						if(attribute.isCustomAttribute()){
							attrList.add(attribute);
						}
                    }
					// Built-in rows come from the repository set and are skipped entirely while
					// the custom-only checkbox is ticked.
					if(!fShowCustomAttrsOnly){
						for (Iterator<TypeCategory.CustomAttribute> iterator = fRepositoryAttributes
								.iterator(); iterator.hasNext();) {
							TypeCategory.CustomAttribute attribute = iterator
									.next();
							// Adds only built-in, non-internal attributes not already listed, and
							// leaves out the approvals and approval descriptors properties.
							if (!attribute.isCustomAttribute() && !(attribute.isInternal())
									&& !(attrList.contains(attribute))
									&& !(attribute.getId().equals(IWorkItem.APPROVALS_PROPERTY))
									&& !(attribute.getId().equals(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY))) {
								attrList.add(attribute);
							}
						}
					}
					// Rows come out in list order here. The sorter then decides the shown order.
					return attrList.toArray();
				}
				return null;
			}
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

        // The buttons call back into this part's addEvent, editEvent and removeEvent.
        fAerButtonsAndContext = new AddEditRemoveButtonsAndContextMenu(this);
        fAerButtonsAndContext.createButtonsAndMenu(this, comp, fAttributeViewer);
        // Add and the table start disabled, because fCategory is null until a type is selected.
        fAerButtonsAndContext.updateAddButtonAndTableEnablement(fAttributeViewer, fCategory != null);

        fAttributeViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// Removing is only allowed when every selected attribute is a custom attribute
						IStructuredSelection selection = (IStructuredSelection) fAttributeViewer.getSelection();
						// Objects that are not CustomAttribute instances do not affect this flag.
						boolean areSelectedAllCustomAttrs = true;
						for (Object object : selection.toList()) {
							if (object instanceof CustomAttribute) {
							    TypeCategory.CustomAttribute attribute = (TypeCategory.CustomAttribute)object;
									if (!attribute.isCustomAttribute()){
										areSelectedAllCustomAttrs = false;
									}
								}
							}
						// For example, selecting one custom and one built-in attribute leaves
						// Remove off, and Edit also stays off because two rows are selected.
						boolean removeEnabled = !selection.isEmpty() &&  areSelectedAllCustomAttrs;
						// Edit needs exactly one selected row. Add is always passed as enabled
						// here.
						boolean editEnabled = selection.size() == 1;
						fAerButtonsAndContext.updateButtonEnablement(true, editEnabled, removeEnabled);

					}
				});
        // Gives the table itself an accessible name for screen readers. Child items keep their
        // default names.
        fAttributeViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
			public void getName(AccessibleEvent e) {
              if(e.childID == ACC.CHILDID_SELF) {
                e.result = Messages.TypeAspectEditor_ATTRIBUTES;
              }
            }
        });
	}

	/**
	 * Advances the sorter's column and direction state, shows the matching arrow in the header,
	 * and refreshes so the rows are re-sorted.
	 */
	private void handleColumnSelectionSorting(TableColumn column, int columnIndex) {
		AttributeTableSorter tableSorter = (AttributeTableSorter) fAttributeViewer.getSorter();
		tableSorter.setSortColumn(columnIndex);
		fAttributeViewer.getTable().setSortDirection(tableSorter.getSortDirectionSWT());
		fAttributeViewer.getTable().setSortColumn(column);
		fAttributeViewer.refresh();
	}

	/**
	 * Merges the generated enumeration-list names with the plain enumeration names. putAll runs
	 * second, so a plain entry overwrites a list entry with the same key.
	 */
	private Map<String, String> getAllEnumTypes() {
		Map<String, String> allEnumTypes = AttributesUtil.createEnumerationListsNamesToTypes(fEnumerationNamesToTypes);
		allEnumTypes.putAll(fEnumerationNamesToTypes);
		return allEnumTypes;
	}

	/**
	 * Opens the add dialog. If an attribute with the chosen id is already defined in any category,
	 * that definition is added to this category instead of a new one being created.
	 */
	public void addEvent() {
		Map<String, String> allEnumTypes = getAllEnumTypes();

		AddEditAttributeDialog dialog = new AddEditAttributeDialog(Display.getCurrent().getActiveShell(),
				Messages.CustomAttributesPart_ADD_CUSTOM_ATTRIBUTE, null, null, null, null,
				AttributesUtil.getExistingAttributes(fCategory,fRepositoryAttributes),
				AttributesUtil.getOtherExistingCustomAttributes(fCategory, fReflowableContainer.getAllCategories(), fRepositoryAttributes),
				AttributesUtil.getTypes(allEnumTypes), true, fProviders, null, null, AttributesUtil.getPossibleDependencies(fCategory, fRepositoryAttributes),
				false, true, fResourceManager);
		// Nothing changes when the dialog is cancelled.
		if (dialog.open() == Window.OK) {
			String id = dialog.getId();
			String name = dialog.getAttrName();
			String type = dialog.getType();
			String externalURI = dialog.getExternalURI();
			boolean readOnly = dialog.getReadOnly();
			// The dialog returns an enumeration name for enumeration types, and this maps it back
			// to the type identifier that is stored.
			if (allEnumTypes.containsKey(type)) {
				type = allEnumTypes.get(type);
			}

			// Examine the id to see if the attribute already exists
			boolean needsForceRefresh = false;

			// The definitions list covers all categories, so an id chosen in the dialog is matched
			// across every category.
			List<TypeCategory.CustomAttribute> attributeDefinitions = TypeManager.findAttributeDefinitions(fReflowableContainer.getAllCategories());
			CustomAttribute customAttribute = TypeManager.findExistingAttribute(attributeDefinitions, id);
			// Only a new definition gets the providers and dependencies from the dialog and is
			// marked editable. For a reused definition, these dialog values are not applied.
			if (customAttribute == null) {
				customAttribute = new CustomAttribute(id, name, externalURI, type, true, true, readOnly, null);
				Map<ProviderType, String> providers = dialog.getProviders();
				if (providers != null && !providers.isEmpty()) {
					// needsForceRefresh records whether providers or dependencies actually
					// changed, which decides the explicit row refresh below.
					boolean providersModified = AttributesUtil.setProviders(customAttribute, providers);
					needsForceRefresh = providersModified;
				}
				Set<CustomAttribute> dependencies = dialog.getDependencies();
				if (dependencies != null && !dependencies.isEmpty()) {
					boolean dependenciesModified = AttributesUtil.setDependencies(customAttribute, Collections.EMPTY_SET, dependencies);
					needsForceRefresh = needsForceRefresh || dependenciesModified;
				}
				// Registers the new definition so later lookups in other categories can find it.
				attributeDefinitions.add(customAttribute);
				getEditableAttributes().add(customAttribute);
			}
			// With a selection, the selected row's attribute is passed to addCustomAttribute as
			// the position reference.
			if (fAttributeViewer.getSelection().isEmpty()) {
				fCategory.addCustomAttribute(customAttribute);
			} else {
				fCategory.addCustomAttribute(
						customAttribute,
						(CustomAttribute) ((IStructuredSelection) fAttributeViewer.getSelection())
								.getFirstElement());
			}
			setDirty();
			// Refreshes the new row explicitly so its provider and dependency cells are
			// recomputed.
			if (needsForceRefresh) {
				fAttributeViewer.refresh(customAttribute);
			}
			// Reused attributes are remembered so editEvent later opens them without id and type
			// editing.
			if (dialog.isReused()) {
				fReusedCustomeAttributed.add(customAttribute);
			}
		}
	}

	/**
	 * Asks for confirmation once per selected attribute. Declined ones are skipped, and each
	 * confirmed one is removed from the category, from all definitions and from the editable set.
	 */
	public void removeEvent() {
		IStructuredSelection sel = null;
		if (fAttributeViewer.getSelection() instanceof IStructuredSelection) {
			sel = (IStructuredSelection) fAttributeViewer.getSelection();

			List<TypeCategory.CustomAttribute> attributeDefinitions = TypeManager.findAttributeDefinitions(fReflowableContainer.getAllCategories());
			for (Object element : sel.toList()) {
				if (element instanceof TypeCategory.CustomAttribute) {
					TypeCategory.CustomAttribute customAttribute = (TypeCategory.CustomAttribute) element;
					String message = NLS.bind(Messages.CustomAttributesPart_REMOVE_CUSTOM_ATTRIBUTE, customAttribute.getName());
					if(!MessageDialog.openConfirm(
							Display.getDefault().getActiveShell(),
							Messages.CustomAttributesPart_REMOVE_CUSTOM_ATTRIBUTE_TITLE,
							message)){
						continue;
					}
					// Each removal marks the editor dirty and refreshes the container's repository
					// attributes right away, once per confirmed attribute.
					fCategory.removeCustomAttribute(customAttribute);
					attributeDefinitions.remove(customAttribute);
					getEditableAttributes().remove(customAttribute);
					setDirty();
					fReflowableContainer.updateRepositoryAttributes();
				}
			}
		}
	}

	/**
	 * Looks in the definitions of all categories first, then among the built-in repository
	 * attributes. Returns null when neither has the id.
	 */
	private CustomAttribute findAttribute(String attributeId) {
        for (Iterator<TypeCategory.CustomAttribute> definitionIterator = TypeManager.findAttributeDefinitions(
                fReflowableContainer.getAllCategories()).iterator(); definitionIterator.hasNext();) {
            CustomAttribute attribute = definitionIterator.next();
            if (attribute.getId().equals(attributeId)) {
                return attribute;
            }
        }
        // The repository search skips custom attributes, so a custom attribute is found only
        // through the category definitions.
        for (Iterator<TypeCategory.CustomAttribute> definitionIterator = fRepositoryAttributes.iterator(); definitionIterator
                .hasNext();) {
            CustomAttribute attribute = definitionIterator.next();
			if (!attribute.isCustomAttribute() && attribute.getId().equals(attributeId)) {
                return attribute;
            }
        }
        return null;
    }

	/**
	 * Builds the set of attributes named by dependsOn children. It is used as the dialog's current
	 * dependencies and as the baseline for detecting changes.
	 */
	private Set<TypeCategory.CustomAttribute> getDependencies(TypeCategory.CustomAttribute attribute) {
		Set<TypeCategory.CustomAttribute> deps = new HashSet<TypeCategory.CustomAttribute>();
		if (attribute.getElement() != null) {
			for (ModelElement e : attribute.getElement().getChildElements()) {
				if (e.getName().equals("dependsOn")) { //$NON-NLS-1$
					TypeCategory.CustomAttribute dep = findAttribute(e.getAttribute("id")); //$NON-NLS-1$
					if (dep != null) {
						deps.add(dep);
					} else {
						// An unresolved id still appears in the dialog as a placeholder attribute
						// that uses the id as its name.
						deps.add(new TypeCategory.CustomAttribute(e.getAttribute("id"), e.getAttribute("id"), null, null, //$NON-NLS-1$ //$NON-NLS-2$
								false, true, false, null));
					}
				}
			}
		}
		return deps;
	}

	/**
	 * Opens the edit dialog for the first selected attribute and writes back only the fields that
	 * changed, marking the editor dirty for each change.
	 */
	public void editEvent() {
		Map<String, String> allEnumTypes = getAllEnumTypes();
		if (fAttributeViewer.getSelection() instanceof IStructuredSelection) {

		    TypeCategory.CustomAttribute attribute = (TypeCategory.CustomAttribute) ((IStructuredSelection) fAttributeViewer.getSelection())
					.getFirstElement();
		    // Editable means the editor is a template or the attribute is in the editable set, and
		    // in both cases it must not have been reused in this aspect.
		    boolean editable = (fTemplate || getEditableAttributes().contains(attribute)) && !fReusedCustomeAttributed.contains(attribute);
			Map<ProviderType, String> providers = AttributesUtil.getProviders(attribute);
			Set<CustomAttribute> dependencies = getDependencies(attribute);
			// Copied so that removing the edited attribute does not touch the set from
			// AttributesUtil. An attribute cannot depend on itself.
			Set<CustomAttribute> possibleDependencies = new HashSet<CustomAttribute>(AttributesUtil.getPossibleDependencies(
					fCategory, fRepositoryAttributes));
			possibleDependencies.remove(attribute);
			AddEditAttributeDialog dialog = new AddEditAttributeDialog(
							Display.getCurrent().getActiveShell(),
							attribute.isCustomAttribute() ? Messages.CustomAttributesPart_EDIT_CUSTOM_ATTRIBUTES : Messages.CustomAttributesPart_EDIT_BUILT_IN_ATTRIBUTE,
							attribute.getId(), attribute.getName(), attribute.getExternalURI(),
							convertEnumerationTypeToName(attribute.getAttributeType()),
							AttributesUtil.getExistingAttributes(fCategory,fRepositoryAttributes),
							AttributesUtil.getOtherExistingCustomAttributes(fCategory, fReflowableContainer.getAllCategories(), fRepositoryAttributes),
							AttributesUtil.getTypes(allEnumTypes), editable, fProviders, providers, dependencies,
							possibleDependencies, attribute.isReadOnly(), attribute.isCustomAttribute(), fResourceManager);
			// Name, external URI, read-only state, providers and dependencies are written back for
			// built-in and custom attributes. The id and type are written back only for editable
			// custom attributes.
			if (dialog.open() == Window.OK) {

				String name = dialog.getAttrName();
				// Compares with equals directly, so this assumes the attribute already has a
				// non-null name.
				if (!attribute.getName().equals(name)) {
					attribute.setName(name);
					setDirty();
				}

				String externalURI = dialog.getExternalURI();
				if (!AspectEditorUtil.equals(attribute.getExternalURI(), externalURI)) {
				    attribute.setExternalURI(externalURI);
				    setDirty();
				}

				// For built-in attributes the id and type are never written back.
				if (attribute.isCustomAttribute()) {
					String id = dialog.getId();
					if (editable && !attribute.getId().equals(id)) {
						attribute.setId(id);
						setDirty();
					}

					String type = dialog.getType();
					// Compares the stored type identifier with the dialog's value, which is an
					// enumeration name for enumeration types. Because of that, an enumeration type
					// is re-set even when the choice did not change.
					if (editable && !attribute.getAttributeType().equals(type)) {
						if (allEnumTypes.containsKey(type)) {
							type = allEnumTypes.get(type);
						}
						attribute.setAttributeType(type);
						setDirty();
					}
				}

				// Read-only is applied to built-in and custom attributes alike.
				boolean readOnly = dialog.getReadOnly();
				if (attribute.isReadOnly() != readOnly) {
					attribute.setIsReadOnly(readOnly);
					setDirty();
				}

                Map<ProviderType, String> newProviders = dialog.getProviders();
                // Providers are written only when the maps differ, and the editor is dirtied only
                // if setProviders reports a real change.
                if (!AspectEditorUtil.equalMaps(providers, newProviders)) {
                    boolean modified= AttributesUtil.setProviders(attribute, newProviders);
                	if (modified) {
						setDirty();
					}
                }

                Set<CustomAttribute> newDeps = dialog.getDependencies();
                // Mutual containment checks that both sets are equal, whatever their order. The
                // old set is passed along so setDependencies can compute what changed.
                if (!(dependencies.containsAll(newDeps) && newDeps.containsAll(dependencies))) {
                    boolean modified = AttributesUtil.setDependencies(attribute, dependencies, newDeps);
                	if (modified) {
						setDirty();
					}
                }
				// Re-renders this row, which also refreshes the cached texts used for sorting.
				fAttributeViewer.refresh(attribute);
			}
		}

	}

	/**
	 * Reverse lookup from type identifier to enumeration name. For a list type, the contained type
	 * is looked up and the found name is wrapped back into a list identifier. If nothing matches,
	 * the type is returned unchanged.
	 */
	private String convertEnumerationTypeToName(String type) {
		String newType = type;
		boolean isList = AttributeTypes.isEnumerationListAttributeType(type);
		if (isList) {
			newType = AttributeTypes.getContainedType(type);
		}
		// Quick check before the linear scan. If several names map to the same type, the first one
		// found in the key iteration wins.
		if (fEnumerationNamesToTypes.containsValue(newType)) {
			for (String name : fEnumerationNamesToTypes.keySet()) {
				String enumType = fEnumerationNamesToTypes.get(name);
				if (enumType.equals(newType)) {
					if (isList) {
						return EnumerationListAttributeType.getIdentifier(name);
					}
					return name;
				}
			}
		}
		return type;
	}

	/**
	 * Listens to the type list. A single selected type shows its category, and anything else
	 * clears and disables the table, checkbox and buttons.
	 */
	public void selectionChanged(SelectionChangedEvent event) {

		// Detaches from the old category first, so fListener is registered on at most one
		// category.
		if (fCategory != null) {
			fCategory.removeListener(fListener);
		}

		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		Object first = sel.getFirstElement();
		// Only a single selected TypeCategory.Type counts. Several types or another object count
		// as no selection.
		if (sel.size() == 1 && first instanceof TypeCategory.Type) {
			fAttributeViewer.getTable().setEnabled(true);
            fCustomCheckbox.setEnabled(true);
			fCategory = ((TypeCategory.Type) first).getCategory();
			fAttributeViewer.setInput(fCategory);
			fCategory.addListener(fListener);

            // A category shared by several types shows a warning listing them, joined with commas,
            // because edits affect all of them.
            if (fCategory.getTypes().size() > 1) {
                String warnMessage = CategoryWarning.join(fCategory.getTypes(), ", "); //$NON-NLS-1$
				fCatWarning.showWarning(NLS.bind(Messages.AttributesPart_SHARED_TYPES_WARNING, warnMessage));
            } else {
                fCatWarning.hideWarning();
            }

			// Enable/disable Add/Remove buttons if there is a category
			// selected/not selected
			fAerButtonsAndContext.updateAddButtonAndTableEnablement(fAttributeViewer, fCategory != null);

		} else {
			// The warning is hidden here as well, so it cannot stay up after the category is
			// cleared.
			fCatWarning.hideWarning();
			fCategory = null;
			fAttributeViewer.setInput(null);
			fAttributeViewer.getTable().setEnabled(false);
            fCustomCheckbox.setEnabled(false);
			fAerButtonsAndContext.updateButtonEnablement(false, false, false);
		}
	}

	/**
	 * Reacts to changes in the current category by refreshing the table, selecting the changed
	 * attribute and requesting a reflow when the number of rows changed.
	 */
	private final TypeCategoryChangeListener fListener = new TypeCategoryChangeListener() {
		public void typeCategoryChanged(final TypeCategory.TypeCategoryChangeEvent e) {
			// The work is queued on the UI thread, so the event may come from any thread while
			// widgets are touched only there.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// By the time the runnable runs, the part may already have been disposed.
					if (fAttributeViewer.getControl().isDisposed()) {
						// The viewer may already be disposed when the update runs
						return;
					}
					fAttributeViewer.refresh();
					// Selects and focuses the changed attribute, so for example a newly added row
					// becomes the selection.
					if (e.getChanged() instanceof CustomAttribute) {
						fAttributeViewer.setSelection(new StructuredSelection(e.getChanged()));
						fAttributeViewer.getTable().setFocus();
					}
					if (e.elementCountChanged()) {
						fReflowableContainer.needReflow();
					}
				}
			});
		}
	};

	/**
	 * Input comes through selectionChanged instead, so this does nothing.
	 */
	public void setInput(Object input) {
	}

	/**
	 * Detaches from the category and releases the images. Nulling the manager keeps a second
	 * dispose call from disposing it twice.
	 */
	@Override
	public void dispose() {
		if (fCategory != null) {
			fCategory.removeListener(fListener);
		}
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		super.dispose();
	}

	/**
	 * Sorts rows by the chosen column. With no direction chosen, custom attributes come before
	 * built-in ones, and ties are ordered ascending by the selected column.
	 */
	private class AttributeTableSorter extends ViewerSorter {

		private static final int NONE = 0;
		private static final int ASCENDING = 1;
		private static final int DESCENDING = 2;

		/**
		 * Starts at the name column with no direction, so the first click on Name moves straight
		 * to ascending.
		 */
		private int selectedColumn;
		private int sortDirection;
		private final Collator collator = CollatorCache.getInstance();

		public AttributeTableSorter() {
			selectedColumn = COL_NAME;
			sortDirection = NONE;
		}

		/**
		 * Clicking the same column cycles NONE, ASCENDING, DESCENDING and back to NONE. Clicking
		 * another column starts it at ASCENDING.
		 */
		public void setSortColumn(int column) {
			if (column == selectedColumn) {
				sortDirection++;
				if (sortDirection > DESCENDING) {
					sortDirection = NONE;
				}
			} else {
				selectedColumn = column;
				sortDirection = ASCENDING;
			}
		}

		/**
		 * Turns the direction into the header arrow: none, up for ascending, down for descending.
		 */
		public int getSortDirectionSWT() {
			if (sortDirection == NONE) {
				return SWT.NONE;
			}
			if (sortDirection == ASCENDING) {
				return SWT.UP;
			} else {
				return SWT.DOWN;
			}
		}

		/**
		 * Casts both elements without checking. The content provider only supplies CustomAttribute
		 * instances.
		 */
		@Override
		public int compare(Viewer viewer, Object object1, Object object2) {
		    TypeCategory.CustomAttribute attr1 = (TypeCategory.CustomAttribute) object1;
		    TypeCategory.CustomAttribute attr2 = (TypeCategory.CustomAttribute) object2;
			// Only in the NONE state does the custom-or-built-in grouping decide the order. Within
			// a group, the comparison falls through to the column comparison.
			if (sortDirection == NONE) {
				// Special case for default order - custom attributes before built-in attributes
                if (attr1.isCustomAttribute() && !attr2.isCustomAttribute()) {
                    return -1;
                }
                if (!attr1.isCustomAttribute() && attr2.isCustomAttribute()) {
                    return 1;
                }
			}

			int retVal = 0;
			// Text columns are compared with a collator, and a null type or external URI counts as
			// empty.
			if (selectedColumn == COL_NAME) {
				retVal = collator.compare(attr1.getName(), attr2.getName());
			} else if (selectedColumn == COL_TYPE) {
				String attr1Type = attr1.getAttributeType() != null ? attr1.getAttributeType() : EMPTY;
				String attr2Type = attr2.getAttributeType() != null ? attr2.getAttributeType() : EMPTY;
				retVal = collator.compare(attr1Type, attr2Type);
            } else if (selectedColumn == COL_EXTERNAL_URI) {
                String attr1URI = attr1.getExternalURI() != null ? attr1.getExternalURI() : EMPTY;
                String attr2URI = attr2.getExternalURI() != null ? attr2.getExternalURI() : EMPTY;
                retVal = collator.compare(attr1URI, attr2URI);
			} else if (selectedColumn == COL_DEPENCENCY) {
				// Reads the text the label provider cached. A row whose dependency cell was never
				// rendered compares as empty.
				String attr1Deps = attr1.getComputedVisualValue(DEPENDENCY);
				String attr2Deps = attr2.getComputedVisualValue(DEPENDENCY);
				if (attr1Deps == null) {
					attr1Deps = EMPTY;
				}
				if (attr2Deps == null) {
					attr2Deps = EMPTY;
				}
				retVal = collator.compare(attr1Deps, attr2Deps);
			} else if (selectedColumn >= WHITELIST_OFFSET && selectedColumn < WHITELIST_OFFSET + WHITELIST.size()) {
				ProviderType providerType = WHITELIST.get(selectedColumn - WHITELIST_OFFSET);
				String attr1Info = attr1.getComputedVisualValue(providerType.toString());
				String attr2Info = attr2.getComputedVisualValue(providerType.toString());
				if (attr1Info == null) {
					attr1Info = EMPTY;
				}
				if (attr2Info == null) {
					attr2Info = EMPTY;
				}
				retVal = collator.compare(attr1Info, attr2Info);
			}
			// NONE and ASCENDING both return the column order as it is, and only DESCENDING
			// negates it.
			if (sortDirection == NONE || sortDirection == ASCENDING) {
				return retVal;
			}
			return -retVal;
		}
	}
}
