/*
 * Edits the implied-attributes settings of a process configuration. For each work item type it
 * records which attributes are unassigned when the team area changes, and which are assigned on
 * resolve and on start working. init reads the work item type categories first. restoreState then
 * expands each saved properties entry, given by category, by single type or by neither, into a
 * WIProperty per type. That property is held both in a per-feature list and in a per-feature map
 * keyed by type. createControl builds one table per feature; editing a row through a dialog
 * updates the list and map, marks the editor dirty, and saveState writes the lists back out per
 * type.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.ImpliedAttributesAdvisor;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.AttributeDescriptor;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Implied attributes editor
 */
public class ImpliedAttributesEditor extends OperationDetailsAspectEditor {

	/**
	 * Owns the images loaded for type icons in the tables; dispose releases them and clears the
	 * field.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	/**
	 * One list per feature holding the WIProperty objects that saveState writes; a list counts as
	 * empty whether it is null or has no items.
	 */
	private List<WIProperty> fUnassignImpliedProperties;
	private List<WIProperty> fAssignOnResolveImpliedProperties;
	private List<WIProperty> fAssignOnStartWorkingImpliedProperties;

	private TableViewer fUnassignPropertiesViewer;
	private TableViewer fAssignOnResolvePropertiesViewer;
	private TableViewer fAssignOnStartWorkingPropertiesViewer;

	/**
	 * Work item type categories read in init; restoreState, the viewers and attribute lookups all
	 * search it, and unknown categories or types found while restoring are appended to it.
	 */
	private List<TypeCategory> fCategories;

	/**
	 * Per-feature lookup from a type to its WIProperty; the same objects also sit in the matching
	 * list, so changing a property found through the map changes what is saved.
	 */
	private Map<ModeledElement, WIProperty> fUnassignPropertyTypeMap;
	private Map<ModeledElement, WIProperty> fAssignOnResolvePropertyTypeMap;
	private Map<ModeledElement, WIProperty> fAssignOnStartWorkingPropertyTypeMap;

	/**
	 * Cache of the non-internal built-in attributes, null until getBuiltInAttributes first fills
	 * it.
	 */
	private List<WIAttribute> fBuiltInAttributes;
	/**
	 * Category created on first need to hold types named in saved data but not found in
	 * fCategories.
	 */
	private TypeCategory fUnspecified;

	/**
	 * Mirrors the skip checkbox; saved as skipIfSameOwner only on the unassign feature and only
	 * when true.
	 */
	private boolean skipOwner = false;

	@Override
	public void restoreState(IMemento memento) {
		// All maps and lists are recreated even when there is no features child, so a memento
		// without it leaves every feature empty rather than keeping earlier content.
		IMemento features = memento.getChild("features"); //$NON-NLS-1$
		fUnassignPropertyTypeMap = new HashMap<ModeledElement, WIProperty>();
		fAssignOnResolvePropertyTypeMap = new HashMap<ModeledElement, WIProperty>();
		fAssignOnStartWorkingPropertyTypeMap = new HashMap<ModeledElement, WIProperty>();
		fUnassignImpliedProperties = new ArrayList<WIProperty>();
		fAssignOnResolveImpliedProperties = new ArrayList<WIProperty>();
		fAssignOnStartWorkingImpliedProperties = new ArrayList<WIProperty>();
		if (features != null) {
			for (IMemento feature : features.getChildren("feature")) { //$NON-NLS-1$
				if ("unassignOnAreaChange".equals(feature.getString("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
					Boolean bool = feature.getBoolean("skipIfSameOwner"); //$NON-NLS-1$
					// Only an explicit true sets the flag; a missing or false value leaves
					// skipOwner as it already was.
					if (bool != null && bool.booleanValue() == true) {
						skipOwner = true;
					}
					readProperties(feature, fUnassignImpliedProperties, fUnassignPropertyTypeMap);
				} else if ("assignOnResolve".equals(feature.getString("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
					readProperties(feature, fAssignOnResolveImpliedProperties, fAssignOnResolvePropertyTypeMap);
				} else if ("assignOnStartWorking".equals(feature.getString("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
					readProperties(feature, fAssignOnStartWorkingImpliedProperties, fAssignOnStartWorkingPropertyTypeMap);
				}
			}
		}
	}

	/**
	 * Each properties child names a category, a single type or neither, and getTypes turns that
	 * into types. Every listed property id is then added to the WIProperty of each of those types.
	 * Example: a child with workItemTypeCategory set and two property children adds both
	 * attributes to every type of that category.
	 */
	private void readProperties(IMemento feature, List<WIProperty> featureProperties, Map<ModeledElement, WIProperty> propertyTypeMap) {
		for (IMemento properties : feature.getChildren("properties")) { //$NON-NLS-1$
			String typeCategory = properties.getString("workItemTypeCategory"); //$NON-NLS-1$
			String type = properties.getString("workItemType"); //$NON-NLS-1$

			Collection<TypeCategory.Type> types;
			types = getTypes(typeCategory, type);

			for (TypeCategory.Type tp : types) {
				// Reusing the map entry merges attributes from several properties children that
				// cover the same type.
				WIProperty prop = propertyTypeMap.get(tp);
				if (prop == null) {
					prop = new WIProperty(tp);
					propertyTypeMap.put(tp, prop);
				}

				for (IMemento property : properties.getChildren("property")) { //$NON-NLS-1$
					String id = property.getString("id"); //$NON-NLS-1$
					if (id != null) {
						// The raw id is normalized through getPropertyIdentifier so it matches the
						// ids of built-in attributes; getAttributeName supplies the display name,
						// falling back to the id itself.
						prop.addAttribute(new WIAttribute(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier(), getAttributeName(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier())));
					}
				}
				featureProperties.add(prop);
			}
		}
	}


	/**
	 * When both values are missing, the entry applies to every type of every category. When both
	 * are given, the category wins and the type id is ignored. A type id that matches nothing gets
	 * a new type in the unspecified category, so the saved setting is kept.
	 */
	private Collection<TypeCategory.Type> getTypes(String typeCategory, String typeId) {
		if (typeCategory == null && typeId == null) {

			ArrayList<TypeCategory.Type> types = new ArrayList<TypeCategory.Type>();
			for (TypeCategory cat : fCategories) {
				types.addAll(cat.getTypes());
			}
			return types;
		}

		if (typeCategory != null) {
			TypeCategory typeOrCategory = findOrCreateTypeCategory(typeCategory);
			return typeOrCategory.getTypes();
		} else {
			TypeCategory.Type tp = findType(typeId);
			if (tp == null)
				tp = createTypeInUnspecifiedCategory(typeId);
			return Collections.singleton(tp);
		}
	}

	private TypeCategory.Type createTypeInUnspecifiedCategory(String typeId) {
		// The unspecified category is appended to fCategories, which makes its types appear in the
		// tables as well.
		if (fUnspecified == null) {
			fUnspecified = new TypeCategory(Messages.AbstractAttributesByTypeAndStateEditor_UNSPECIFIED);
			fCategories.add(fUnspecified);
		}
		// The id doubles as the display name because no type definition exists for it.
		TypeCategory.Type type = fUnspecified.new Type(typeId, typeId, null, null, new ArrayList());
		fUnspecified.addType(type);
		return type;
	}

	/**
	 * Returns null when there are no categories or no id; an unknown id gets a new category
	 * appended to fCategories rather than null.
	 */
	private TypeCategory findOrCreateTypeCategory(String typeCategoryId) {
		if (fCategories == null || typeCategoryId == null) {
			return null;
		}
		for (TypeCategory t : fCategories) {
			if (typeCategoryId.equals(t.getIdentifier())) {
				return t;
			}
		}
		TypeCategory t = new TypeCategory(typeCategoryId);
		fCategories.add(t);
		return t;
	}

	/**
	 * Linear search across all categories; the first type with an equal id wins, and null means no
	 * match or no input.
	 */
	private TypeCategory.Type findType(String typeId) {

		if (fCategories == null || typeId == null) {
			return null;
		}

		for (TypeCategory cat : fCategories) {
			for (TypeCategory.Type t : cat.getTypes()) {
				if (t.getId().equals(typeId)) {
					return t;
				}
			}
		}
		return null;

	}

	/**
	 * For a process area the attributes are fetched from the repository under a progress dialog.
	 * For a process definition they come from the static descriptor table, and anything else
	 * throws UnsupportedOperationException. Both paths skip internal attributes and normalize ids
	 * with getPropertyIdentifier.
	 */
	private List<WIAttribute> getBuiltInAttributes() {
		if (fBuiltInAttributes == null) {
			final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
			final List<IAttribute> attributes = new ArrayList<IAttribute>();
			if (processItem instanceof IProcessArea) {

				try {
					// run with fork true executes the fetch off the UI thread and returns once it
					// finishes, so attributes is filled before the loop below reads it; cancelable
					// true lets the user interrupt it.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

							IProcessArea processArea = (IProcessArea) processItem;
							ITeamRepository teamRepository = (ITeamRepository) processItem.getOrigin();
							IWorkItemClient workitemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
							try {
								List<IAttributeHandle> builtInAttributes = workitemClient.findBuiltInAttributes(processArea.getProjectArea(), monitor);
								attributes.addAll(workitemClient.getAuditableCommon().resolveAuditablesPermissionAware(builtInAttributes, IAttribute.SMALL_PROFILE, monitor));
							} catch (TeamRepositoryException e) {
								WorkItemIDEUIPlugin.getDefault().log(Messages.AbstractAttributesByTypeAndStateEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
							}
						}

					});
				} catch (InvocationTargetException e) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.AbstractAttributesByTypeAndStateEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
					// These failure paths return an empty list without setting the cache, so the
					// next call tries the fetch again.
					return Collections.<WIAttribute> emptyList();
				} catch (InterruptedException e) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.AbstractAttributesByTypeAndStateEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
					return Collections.<WIAttribute> emptyList();
				}
				fBuiltInAttributes = new ArrayList<WIAttribute>();

				for (IAttribute a : attributes) {
					if (a.isInternal()) {
						continue;
					}
					Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(a.getIdentifier());
					fBuiltInAttributes.add(new WIAttribute(ident.getStringIdentifier(), a.getDisplayName()));
				}
			} else if (processItem instanceof IProcessDefinition) {
				fBuiltInAttributes = new ArrayList<WIAttribute>();

				for (AttributeDescriptor desc : AttributeIdentifiers.ATTRIBUTE_DESCRIPTORS) {
					if (desc.isInternal()) {
						continue;
					}
					Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(desc.getIdentifier());
					fBuiltInAttributes.add(new WIAttribute(ident.getStringIdentifier(), desc.getDisplayName()));

				}
			} else {
				throw new UnsupportedOperationException(Messages.AbstractAttributesByTypeAndStateEditor_NEITHER_AREA_NOR_DEFINITION);
			}
		}

		return fBuiltInAttributes;
	}

	/**
	 * Resolution order is the built-in attributes, then the custom attributes of each category in
	 * turn, and finally the id itself, so an unknown id still shows as text.
	 */
	private String getAttributeName(String attributeId) {
		for (WIAttribute a : getBuiltInAttributes()) {
			if (a.getId().equals(attributeId)) {
				return a.getName();
			}
		}
		for (TypeCategory cat : fCategories) {
			for (TypeCategory.CustomAttribute c : cat.getCustomAttributes()) {
				if (c.getId().equals(attributeId)) {
					return c.getName();
				}
			}
		}
		return attributeId;
	}

	@Override
	public boolean saveState(IMemento memento) {
		// Returns false and writes nothing when all three features are null or empty; otherwise
		// only the non-empty features get a feature child.
		if ((fUnassignImpliedProperties == null || fUnassignImpliedProperties.size() == 0) && (fAssignOnResolveImpliedProperties == null || fAssignOnResolveImpliedProperties.size() == 0) && (fAssignOnStartWorkingImpliedProperties == null || fAssignOnStartWorkingImpliedProperties.size() == 0)) {
			return false;
		}

		IMemento features = memento.createChild("features"); //$NON-NLS-1$

		if (fUnassignImpliedProperties != null && fUnassignImpliedProperties.size() > 0) {
			saveFeature(features, "unassignOnAreaChange", fUnassignImpliedProperties); //$NON-NLS-1$
		}

		if (fAssignOnResolveImpliedProperties != null && fAssignOnResolveImpliedProperties.size() > 0) {
			saveFeature(features, "assignOnResolve", fAssignOnResolveImpliedProperties); //$NON-NLS-1$
		}

		if (fAssignOnStartWorkingImpliedProperties != null && fAssignOnStartWorkingImpliedProperties.size() > 0) {
			saveFeature(features, "assignOnStartWorking", fAssignOnStartWorkingImpliedProperties); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Writes one properties child per WIProperty, keyed by workItemType, since restoreState has
	 * already expanded categories into types; each attribute becomes a property child holding its
	 * id.
	 */
	private void saveFeature(IMemento features, String featureId, List<WIProperty> impliedProperties) {
		IMemento feature = features.createChild("feature"); //$NON-NLS-1$
		feature.putString("id", featureId); //$NON-NLS-1$
		// skipIfSameOwner belongs only to the unassign feature and is left out when false,
		// matching restoreState, which treats its absence as false.
		if (skipOwner && "unassignOnAreaChange".equals(featureId)) { //$NON-NLS-1$
			feature.putBoolean("skipIfSameOwner", skipOwner); //$NON-NLS-1$
		}
		for (WIProperty prop : impliedProperties) {
			IMemento properties = feature.createChild("properties"); //$NON-NLS-1$
			if (prop.getTypeOrCategory() instanceof TypeCategory.Type) {
				properties.putString("workItemType", prop.getTypeOrCategory().getIdentifier()); //$NON-NLS-1$

				for (WIAttribute a : prop.getAttributes()) {
					IMemento attr = properties.createChild("property"); //$NON-NLS-1$
					attr.putString("id", a.getId()); //$NON-NLS-1$
				}
			} else {
				// Properties are expected to be keyed by type, as readProperties and editProperty
				// create them; anything else is logged.
				WorkItemIDEUIPlugin.getDefault().log("ImpliedAttributesEditor.saveFeature: unexpected property " + prop.getTypeOrCategory(), null); //$NON-NLS-1$
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.IAspectEditor#createControl(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		// Builds three twistie sections, one per feature: the unassign section starts expanded and
		// carries the skip checkbox, and the two assign sections start compact. Each section body
		// is a two-column grid with the table on the left and the Edit button on the right.
		GridLayout layout = new GridLayout(1, false);

		layout.marginWidth = 0;
		layout.marginHeight = 5;
		parent.setLayout(layout);
		Section sectionCtrl = toolkit.createSection(parent, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED | Section.DESCRIPTION);
		sectionCtrl.setLayout(new FillLayout());
		sectionCtrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sectionCtrl.setText(Messages.ImpliedAttributesEditor_UNASSIGN_ON_TA_CHANGE);
		sectionCtrl.setDescription(Messages.ImpliedAttributesEditor_UNASSIGN_DESCRIPTION);
		Composite section = toolkit.createComposite(sectionCtrl);
		sectionCtrl.setClient(section);
		GridLayout seclayout = new GridLayout(2, false);
		seclayout.marginWidth = 0;
		seclayout.marginHeight = 5;
		section.setLayout(seclayout);
		final Button skipCheckbox = toolkit.createButton(section, Messages.ImpliedAttributesEditor_SKIP_WHEN_SAME_OWNER, SWT.CHECK);
		skipCheckbox.setSelection(skipOwner);
		// Both default and normal selection update skipOwner and mark the editor dirty so the
		// change gets saved.
		skipCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				skipOwner = skipCheckbox.getSelection();
				setDirty();
			}
		});
		GridData skipData = new GridData();
		// Spanning both columns keeps the checkbox on its own row above the table and button.
		skipData.horizontalSpan = 2;
		skipData.grabExcessHorizontalSpace = true;
		skipCheckbox.setLayoutData(skipData);
		createPropertiesSectionArea(toolkit, section, fUnassignPropertiesViewer, "unassignOnAreaChange"); //$NON-NLS-1$

		sectionCtrl = toolkit.createSection(parent, Section.TWISTIE | Section.TITLE_BAR | Section.COMPACT | Section.DESCRIPTION);
		sectionCtrl.setLayout(new FillLayout());
		sectionCtrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sectionCtrl.setText(Messages.ImpliedAttributesEditor_ASSIGN_ON_RESOLVE);
		sectionCtrl.setDescription(Messages.ImpliedAttributesEditor_ASSIGN_DESCRIPTION);
		section = toolkit.createComposite(sectionCtrl);
		sectionCtrl.setClient(section);
		// The same GridLayout instance is reused for the later sections, with the margins set once
		// above.
		section.setLayout(seclayout);
		createPropertiesSectionArea(toolkit, section, fAssignOnResolvePropertiesViewer, "assignOnResolve"); //$NON-NLS-1$

		sectionCtrl = toolkit.createSection(parent, Section.TWISTIE | Section.TITLE_BAR | Section.COMPACT | Section.DESCRIPTION);
		sectionCtrl.setLayout(new FillLayout());
		sectionCtrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sectionCtrl.setText(Messages.ImpliedAttributesEditor_ASSIGN_ON_START_WORK);
		sectionCtrl.setDescription(Messages.ImpliedAttributesEditor_ASSIGN_DESCRIPTION);
		section = toolkit.createComposite(sectionCtrl);
		sectionCtrl.setClient(section);
		section.setLayout(seclayout);
		createPropertiesSectionArea(toolkit, section, fAssignOnStartWorkingPropertiesViewer, "assignOnStartWorking"); //$NON-NLS-1$
	}

	/**
	 * Creates the table, viewer, context menu and Edit button for one feature. The feature string
	 * picks which map the label provider reads and is passed on to editProperty. Double-click, the
	 * menu action and the button all open the same edit dialog for the selection.
	 */
	private void createPropertiesSectionArea(FormToolkit toolkit, Composite section, TableViewer newPropertyViewer, final String feature) {

		Table t = new Table(section, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		t.setHeaderVisible(true);
		TableColumn c = new TableColumn(t, SWT.NONE);
		c.setWidth(250);
		c.setResizable(true);
		c.setText(Messages.ImpliedAttributesEditor_TYPES_LABEL);

		c = new TableColumn(t, SWT.NONE);
		c.setWidth(200);
		c.setResizable(true);
		c.setText(Messages.AbstractAttributesByTypeAndStateEditor_ATTRIBUTES_LABEL);
		final TableViewer propertyViewer = newPropertyViewer = new TableViewer(t);
		propertyViewer.setColumnProperties(new String[] { Messages.AbstractAttributesByTypeAndStateEditor_PROPERTY, Messages.AbstractAttributesByTypeAndStateEditor_ATTRIBUTES });

		// Each feature string selects the map of the matching feature, so the attribute column
		// shows that feature's settings.
		if ("unassignOnAreaChange".equals(feature)) { //$NON-NLS-1$
			propertyViewer.setLabelProvider(new ImpliedPropertiesViewerLabelProvider(fUnassignPropertyTypeMap));
		} else if ("assignOnResolve".equals(feature)) { //$NON-NLS-1$
			propertyViewer.setLabelProvider(new ImpliedPropertiesViewerLabelProvider(fAssignOnResolvePropertyTypeMap));
		} else if ("assignOnStartWorking".equals(feature)) { //$NON-NLS-1$
			propertyViewer.setLabelProvider(new ImpliedPropertiesViewerLabelProvider(fAssignOnStartWorkingPropertyTypeMap));
		}

		propertyViewer.setContentProvider(new ImpliedPropertiesViewerContentProvider());

		propertyViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				editProperty(propertyViewer, (IStructuredSelection) event.getSelection(), feature);
			}
		});
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// With remove-all-when-shown the menu is rebuilt on each opening, so the Edit entry
		// reflects the current selection.
		menuMgr.setRemoveAllWhenShown(true);

		final IAction edit = new Action(Messages.AbstractAttributesByTypeAndStateEditor_EDIT) {
			@Override
			public void run() {
				editProperty(propertyViewer, (IStructuredSelection) propertyViewer.getSelection(), feature);
			}
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Edit is offered only when exactly one row is selected; the additions separator
				// is added on every opening.
				if (propertyViewer != null && ((IStructuredSelection) propertyViewer.getSelection()).size() == 1) {
					manager.add(edit);
				}
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});		
		Menu menu = menuMgr.createContextMenu(propertyViewer.getControl());
		propertyViewer.getControl().setMenu(menu);

		final Button editButton = toolkit.createButton(section, Messages.AbstractAttributesByTypeAndStateEditor_EDIT, SWT.FLAT);
		GridData data = new GridData(SWT.CENTER, SWT.TOP, false, false);
		// Indenting by the header height lines the button up with the first table row rather than
		// with the header.
		data.verticalIndent = propertyViewer.getTable().getHeaderHeight();
		editButton.setLayoutData(data);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editProperty(propertyViewer, (IStructuredSelection) propertyViewer.getSelection(), feature);
			}
		});
		// Starts disabled because nothing is selected yet; the listener below enables it only for
		// a single selected row.
		editButton.setEnabled(false);
		propertyViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The isDisposed check guards against selection events arriving after the form
				// controls are gone.
				if (!editButton.isDisposed()) {
					editButton.setEnabled(((IStructuredSelection) propertyViewer.getSelection()).size() == 1);
				}
			}
		});
		// The content provider reads fCategories directly, so the input only triggers the fill and
		// a refresh re-reads the current categories.
		propertyViewer.setInput(fCategories);
	}

	/**
	 * Only a single type can be edited; for a category or an empty selection it returns at once.
	 * The unassign feature uses the general dialog with its own message. Both assign features use
	 * AssignEditPropertyDialog, which limits the choices to assignable attributes.
	 */
	private void editProperty(TableViewer viewer, IStructuredSelection selection, String feature) {
		ModeledElement element = (ModeledElement) selection.getFirstElement();
		if (!(element instanceof TypeCategory.Type)) {
			return;
		}
		TypeCategory.Type type = (TypeCategory.Type) element;
		TypeCategory category = type.getCategory();
		WIProperty property = null;

		EditPropertyDialog d = null;
		if ("unassignOnAreaChange".equals(feature)) { //$NON-NLS-1$
			property = fUnassignPropertyTypeMap.get(element);
			d = new EditPropertyDialog(Display.getCurrent().getActiveShell(), NLS.bind(Messages.AbstractAttributesByTypeAndStateEditor_EDIT_PROPERTY, element.getName()), Messages.ImpliedAttributesEditor_EDIT_UNASSIGN_DIALOG, category, property, null, null, getBuiltInAttributes(), fResourceManager);
		}

		if ("assignOnResolve".equals(feature)) { //$NON-NLS-1$
			property = fAssignOnResolvePropertyTypeMap.get(element);
			d = new AssignEditPropertyDialog(Display.getCurrent().getActiveShell(), NLS.bind(Messages.AbstractAttributesByTypeAndStateEditor_EDIT_PROPERTY, element.getName()), category, property, getBuiltInAttributes(), fResourceManager);
		}

		if ("assignOnStartWorking".equals(feature)) { //$NON-NLS-1$
			property = fAssignOnStartWorkingPropertyTypeMap.get(element);
			d = new AssignEditPropertyDialog(Display.getCurrent().getActiveShell(), NLS.bind(Messages.AbstractAttributesByTypeAndStateEditor_EDIT_PROPERTY, element.getName()), category, property, getBuiltInAttributes(), fResourceManager);
		}

		// After OK the edit is applied only when it changes something. Example: existing {Owner}
		// and selection {Owner} are equal both ways, so nothing happens. Existing {Owner} and
		// selection {} clears the attributes but keeps the property, so saveState still writes an
		// entry with no property children.
		if (d.open() == Window.OK) {
			Collection<WIAttribute> selectedAttributes = d.getSelectedAttributes();
			// With no existing attributes and nothing selected there is nothing to record, so no
			// empty property is created.
			if ((property == null || property.getAttributes().isEmpty()) && selectedAttributes.isEmpty()) {
				return;
			}
			// The two containsAll checks compare the attribute collections as sets, regardless of
			// order.
			if (property == null || !property.getAttributes().containsAll(selectedAttributes) || !selectedAttributes.containsAll(property.getAttributes())) {
				if (property == null) {
					// A new property is registered in both the feature list and its map, so saving
					// and the labels both see it.
					property = new WIProperty(element);
					if ("unassignOnAreaChange".equals(feature)) { //$NON-NLS-1$
						fUnassignImpliedProperties.add(property);
						fUnassignPropertyTypeMap.put(element, property);
					}

					if ("assignOnResolve".equals(feature)) { //$NON-NLS-1$
						fAssignOnResolveImpliedProperties.add(property);
						fAssignOnResolvePropertyTypeMap.put(element, property);
					}

					if ("assignOnStartWorking".equals(feature)) { //$NON-NLS-1$
						fAssignOnStartWorkingImpliedProperties.add(property);
						fAssignOnStartWorkingPropertyTypeMap.put(element, property);
					}
				}
				// Attributes are replaced in place on the shared WIProperty, so the list and the
				// map stay in step.
				property.getAttributes().clear();
				property.getAttributes().addAll(selectedAttributes);
				setDirty();
				// Refreshing relabels the rows, updating the attribute text and the grey styling.
				viewer.refresh();
			}
		}

	}

	@Override
	public void dispose() {
		// The null check and reset make a second dispose call do nothing.
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}

	/**
	 * Reads the workItemTypes configuration from the site and builds the category list with
	 * TypeManager.
	 */
	private void readCategories() {
		//  Types
		ModelElement typeElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
		fCategories = TypeManager.readTypeCategories(typeElement);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.IAspectEditor#init(com.ibm.team.process.ide.ui.IProcessAspectEditorSite, com.ibm.team.process.ide.ui.ProcessAspect)
	 */

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		// Categories are read here so fCategories is filled before restoreState, getTypes and the
		// viewers use it.
		super.init(site, inputAspect);
		readCategories();
	}

	/**
	 * Renders one row per type: column 0 shows the icon and name, and column 1 shows the sorted
	 * attribute names of that type's WIProperty in the map given to the constructor.
	 */
	private class ImpliedPropertiesViewerLabelProvider extends CellLabelProvider {

		private Map<ModeledElement, WIProperty> fViewerPropertyTypeMap = null;

		public ImpliedPropertiesViewerLabelProvider(Map<ModeledElement, WIProperty> viewerPropertyTypeMap) {
			fViewerPropertyTypeMap = viewerPropertyTypeMap;

		}

		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (cell.getColumnIndex() == 0 && element instanceof TypeCategory.Type) {
				if (((TypeCategory.Type) element).getIcon() != null) {
					cell.setImage(getImage(element, ((TypeCategory.Type) element).getIcon()));
				} else {
					cell.setImage(null);
				}
				cell.setText(((TypeCategory.Type) element).getName());
			} else if (cell.getColumnIndex() == 1) {
				String attributes = getAttributes((ModeledElement) element);
				cell.setText(attributes);
				// Rows with no property, or with an empty one, are drawn in the mid-shadow colour
				// in both columns; the else branch resets both colours, which would otherwise stay
				// grey after attributes are added.
				if (fViewerPropertyTypeMap.get(element) == null || fViewerPropertyTypeMap.get(element).getAttributes().isEmpty()) {
					cell.setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
					cell.getViewerRow().setForeground(0, WorkItemIDEUIPlugin.getDefault().getMidShadow());
				} else {
					cell.setForeground(null);
					cell.getViewerRow().setForeground(0, null);
				}
			}

		}

		/**
		 * The HashSet drops attributes that are equal under WIAttribute equality before they are
		 * sorted with the cached collator; an empty result shows the none label.
		 */
		private String getAttributes(ModeledElement element) {
			Set<WIAttribute> attributes = new HashSet<WIAttribute>();
			if (element instanceof TypeCategory.Type) {
				WIProperty prop = fViewerPropertyTypeMap.get(element);
				if (prop != null)
					attributes.addAll(prop.getAttributes());
			}
			String result = ""; //$NON-NLS-1$
			List<WIAttribute> atts = new ArrayList<WIAttribute>(attributes);
			Collections.sort(atts, new Comparator<WIAttribute>() {
				Collator collator = CollatorCache.getInstance();

				public int compare(WIAttribute o1, WIAttribute o2) {
					// A null name on either side makes the pair compare as less-than.
					if (o1.getName() == null || o2.getName() == null) {
						return -1;
					}
					return collator.compare(o1.getName(), o2.getName());
				}
			});
			if (atts.isEmpty()) {
				result = Messages.AbstractAttributesByTypeAndStateEditor_NONE;
			} else {
				result = AspectEditorUtil.attributeListAsString(atts);
			}
			return result;
		}

		/**
		 * The Runnable passed to AspectEditorUtil fires a label-change event for this element, so
		 * the viewer redraws the row whenever the utility invokes it.
		 */
		private Image getImage(final Object element, String iconPath) {
			return AspectEditorUtil.getImage(getAspect().getProcessContainerWorkingCopy(), iconPath, fResourceManager, new Runnable() {

				public void run() {
					fireChanged(element);
				}
			});
		}

		private void fireChanged(Object element) {
			fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
		}
	}

	/**
	 * Flattens all categories into their types in category order, including any unspecified
	 * category added during restore; with no categories the table is empty.
	 */
	private class ImpliedPropertiesViewerContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if (fCategories != null) {
				ArrayList<TypeCategory.Type> types = new ArrayList<TypeCategory.Type>();
				for (TypeCategory category : fCategories) {
					types.addAll(category.getTypes());
				}
				return types.toArray();
			}
			return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Opens the same dialog with the assign message. Its loadAttributes override offers only
	 * built-in attributes whose ids appear in SUPPORTED_ASSIGN_ATTRIBUTES, and the category's
	 * custom attributes are not added.
	 */
	private class AssignEditPropertyDialog extends EditPropertyDialog {

		public AssignEditPropertyDialog(Shell parentShell, String title, TypeCategory category, WIProperty property, List<WIAttribute> builtInAttributes, ResourceManager resourceManager) {
			super(parentShell, title, Messages.ImpliedAttributesEditor_EDIT_ASSIGN_DIALOG, category, property, null, null, builtInAttributes, resourceManager);
		}

		@Override
		protected void loadAttributes(TypeCategory category, List<WIAttribute> builtInAttributes, Set<WIAttribute> attributes) {
			for (WIAttribute attribute : builtInAttributes) {
				// The string id is wrapped in an Identifier and turned into an attribute id so it
				// can be looked up in the advisor's supported set.
				if (ImpliedAttributesAdvisor.SUPPORTED_ASSIGN_ATTRIBUTES.contains(WorkItemAttributes.getAttributeId(Identifier.create(IAttribute.class, attribute.getId())))) {
					attributes.add(attribute);
				}
			}
		}

	}
}
