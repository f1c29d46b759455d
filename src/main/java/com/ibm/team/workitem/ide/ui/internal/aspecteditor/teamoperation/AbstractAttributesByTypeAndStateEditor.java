/*
 * Lets a user attach a set of work item attributes to each work item type category, each type,
 * each workflow state of a type or category, and each resolution reachable from such a state, then
 * saves those sets in a process memento. restoreState turns "properties" and "workflowProperties"
 * memento children into WIProperty objects, keyed by model element in fPropertyTypeMap and kept in
 * order in fRequiredProperties; saveState writes the same list back. createControl builds a
 * two-column tree. Its content provider derives state and resolution rows from workflows and
 * bindings read lazily from the site's configuration data, and its label provider shows each row's
 * own attributes next to the ones it inherits. The category list read in init backs restoring,
 * rendering and editing, and editProperty replaces a row's attributes through a dialog that
 * subclasses can supply.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.JazzResources;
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
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.AttributeDescriptor;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFResolution;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFState;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses must supply getDescriptionLabel and may override hideCategories and
 * getPropertyEditor; everything else, including memento format and tree behaviour, is shared.
 */
public abstract class AbstractAttributesByTypeAndStateEditor extends OperationDetailsAspectEditor {

    /**
     * Holds the images for category, type, state and resolution icons; released in dispose.
     */
    private ResourceManager fResourceManager;

    /**
     * Every property that saveState writes, in restore order followed by properties created later
     * in editProperty.
     */
    private List<WIProperty> fRequiredProperties;
	private TreeViewer fPropertiesViewer;
	/**
	 * Filled from the work item type configuration in init, and it also gains categories made on
	 * demand by findOrCreateTypeCategory and the unspecified category; it is the tree's input.
	 */
	private List<TypeCategory> fCategories;
    /**
     * Maps a category, type, TypeState or TypeResolution to its own property.
     * findOrCreateTypeState and findOrCreateTypeResolution hand back existing instances, so
     * restore, rendering and editing look up the same keys.
     */
    private Map<ModeledElement, WIProperty> fPropertyTypeMap;
    /**
     * Lazily filled cache used for attribute names and handed to the edit dialog; null until
     * getBuiltInAttributes first succeeds.
     */
    private List<WIAttribute> fBuiltInAttributes;
    /**
     * Null means the workflows and bindings have not been read yet; initializeWorkflows sets both,
     * falling back to empty lists.
     */
    private List<WFWorkflow> fWorkflows;
    private List<WorkflowBinding> fBindings;
    /**
     * Per type or category, the TypeState objects created so far, with at most one per WFState
     * instance.
     */
    private Map<ModeledElement, List<TypeState>> fTypeWorkflowMap;
    /**
     * Per TypeState, the TypeResolution objects created so far, with at most one per WFResolution
     * instance.
     */
    private Map<TypeState, List<TypeResolution>> fTypeResolutionMap;
    /**
     * Created on first need, when a memento names a type id that matches no known type.
     */
    private TypeCategory fUnspecified;

	/**
	 * Property bound to neither type nor category; its attributes appear as inherited on every
	 * row. Only restoreState sets it.
	 */
	private WIProperty fRootProperty;

    /**
     * The local manager allocates from the shared JFace registry and frees only what it allocated,
     * when dispose runs.
     */
    public AbstractAttributesByTypeAndStateEditor() {
        super();
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    }
    
    /**
     * Return whether the type categories should be hidden or not.  Default implementation returns true.
     */
    protected boolean hideCategories() {
    	// When true, getElements lists the types of all categories flat, and a category entry read
    	// by restoreState is applied to each of its types rather than to the category itself.
    	return true;
    }
    
    /**
     * Two passes: "properties" children bind attributes to the root, a category or a type;
     * "workflowProperties" children bind them to a state, or to a resolution of a state, of a type
     * or category. Each child holds "property" children whose "id" names an attribute. For
     * example, a workflowProperties child with workItemType "defect", stateId "s2" and two
     * property ids yields one RequiredWorkflowProperty for the defect/s2 TypeState holding two
     * attributes.
     */
    public void restoreState(IMemento memento) {
    	// Both collections are rebuilt from scratch, so a second restore drops everything an
    	// earlier one or an edit produced.
    	fRequiredProperties = new ArrayList<WIProperty>();
    	fPropertyTypeMap = new HashMap<ModeledElement, WIProperty>();
		IMemento[] propertiesMementos = memento.getChildren("properties");
		for (int i = 0; i < propertiesMementos.length; i++) {
			IMemento propertiesMemento = propertiesMementos[i];
			String typeCategory = propertiesMemento.getString("workItemTypeCategory");
			String type = propertiesMemento.getString("workItemType");
			// An entry with neither a category nor a type is the root property; a later such entry
			// replaces fRootProperty.
			if (typeCategory == null && type == null) { // root property
				fRootProperty = new WIProperty(new ModeledElement() {
					public String getIdentifier() {
						return "rootProperty";
					}
				});
				IMemento[] propertyMementos = propertiesMemento.getChildren("property");
				for (int j = 0; j < propertyMementos.length; j++) {
					IMemento property = propertyMementos[j];
					String id = property.getString("id");
					if (id != null) {
						// The id is normalised through getPropertyIdentifier, and the display name
						// comes from getAttributeName, which falls back to the id itself when no
						// attribute matches.
						fRootProperty.addAttribute(new WIAttribute(getPropertyIdentifier(id).getStringIdentifier(), getAttributeName(getPropertyIdentifier(id).getStringIdentifier())));
					}
				}
				fRequiredProperties.add(fRootProperty);
			} else {
				// With hideCategories true, one category entry fans out here into a separate
				// property for each type in that category.
				Collection<? extends ModeledElement> typeOrCategories = getTypesOrCategories(typeCategory, type);
				for (Iterator it = typeOrCategories.iterator(); it.hasNext();) {
					ModeledElement typeOrCategory = (ModeledElement) it.next();
					// Reusing an existing property merges the attributes of several entries that
					// resolve to the same element.
					WIProperty prop = fPropertyTypeMap.get(typeOrCategory);
					if (prop == null) {
						prop = new WIProperty(typeOrCategory);
						fPropertyTypeMap.put(typeOrCategory, prop);
					}
					IMemento[] propertyMementos = propertiesMemento.getChildren("property");
					for (int j = 0; j < propertyMementos.length; j++) {
						IMemento property = propertyMementos[j];
						String id = property.getString("id");
						if (id != null) {
							prop.addAttribute(new WIAttribute(getPropertyIdentifier(id).getStringIdentifier(), getAttributeName(getPropertyIdentifier(id).getStringIdentifier())));
						}
					}
					fRequiredProperties.add(prop);
				}
			}
		}
		
		// The second pass needs the type and category elements, which come from fCategories, and
		// the workflows, which getState loads on first use.
		fTypeWorkflowMap = new HashMap<ModeledElement, List<TypeState>>();
		fTypeResolutionMap = new HashMap<TypeState, List<TypeResolution>>();
		IMemento[] workflowMementos = memento.getChildren("workflowProperties");
		for (int i = 0; i < workflowMementos.length; i++) {
            IMemento workflowMemento = workflowMementos[i];
			String typeCategory = workflowMemento.getString("workItemTypeCategory");
			String type = workflowMemento.getString("workItemType");
			String stateId = workflowMemento.getString("stateId"); 
			String resolutionId = workflowMemento.getString("resolutionId");
			// Entries lacking a state id, or lacking both a type and a category, are skipped
			// silently.
			if (stateId != null && (type != null || typeCategory != null)) {
				Collection<? extends ModeledElement> typeOrCategories = getTypesOrCategories(typeCategory, type);
				for (Iterator it = typeOrCategories.iterator(); it.hasNext();) {
					ModeledElement typeOrCategory = (ModeledElement) it.next();
					// The state id is resolved only within the workflow bound to the element's
					// category, so an id from another workflow, or an element with no binding,
					// yields null and the entry is dropped for that element.
					WFWorkflow.WFState s = getState(typeOrCategory, stateId);
					if (s == null) {
						continue;
					}
					// Going through findOrCreateTypeState makes the key the same instance the tree
					// later shows for this state.
					TypeState typeState = findOrCreateTypeState(typeOrCategory, s);
					
					WIProperty prop = null;
					// If the resolution id matches no resolution offered from this state, prop
					// stays null and the attributes fall through to the state's own property
					// below.
					if (resolutionId != null) {
						TypeResolution resolution = findTypeResolution(typeState, resolutionId);
						if (resolution != null) {
							prop = fPropertyTypeMap.get(resolution);
							if (prop == null) {
								prop = new RequiredWorkflowResolutionProperty(resolution);
								fPropertyTypeMap.put(resolution, prop);
							}
						}
					}
					// Reached for plain state entries and for resolution ids that could not be
					// matched.
					if (prop == null) {
						prop = fPropertyTypeMap.get(typeState);
						if (prop == null) {
							prop = new RequiredWorkflowProperty(typeState);
							fPropertyTypeMap.put(typeState, prop);
						}
					}
					IMemento[] propertyMementos = workflowMemento.getChildren("property");
					for (int j = 0; j < propertyMementos.length; j++) {
						IMemento property = propertyMementos[j];
						String id = property.getString("id");
						if (id != null) {
							prop.addAttribute(new WIAttribute(getPropertyIdentifier(id).getStringIdentifier(), getAttributeName(getPropertyIdentifier(id).getStringIdentifier())));
						}
					}
					fRequiredProperties.add(prop);
				}
			}
		}
	}

	/**
	 * Converts a stored or built-in attribute id into the identifier form whose string is used as
	 * the WIAttribute id throughout.
	 */
	private Identifier<IAttribute> getPropertyIdentifier(String id) {
		return WorkItemAttributes.getPropertyIdentifier(id);
	}

	/**
	 * A category id takes precedence over a type id when both are present. For example, category
	 * "c" holding types A and B gives [A, B] when categories are hidden, and [c] otherwise.
	 */
	private Collection<? extends ModeledElement> getTypesOrCategories(
			String typeCategory, String typeId) {
		if (typeCategory != null) {
			TypeCategory typeOrCategory = findOrCreateTypeCategory(typeCategory);
			if (hideCategories()) {
				return typeOrCategory.getTypes();
			}
			return Collections.singleton(typeOrCategory);
		} else {
			// An unknown type id becomes a placeholder type, so its attributes still show in the
			// tree and are written back by saveState.
			TypeCategory.Type tp = findType(typeId);
			if (tp == null) {
				tp = createTypeInUnspecifiedCategory(typeId);
			}
			return Collections.singleton(tp);
		}
	}

	/**
	 * The unspecified category is appended to fCategories the first time it is needed, so it shows
	 * as an ordinary category in the tree.
	 */
	private TypeCategory.Type createTypeInUnspecifiedCategory(String typeId) {
		if (fUnspecified == null) {
			fUnspecified = new TypeCategory(Messages.AbstractAttributesByTypeAndStateEditor_UNSPECIFIED);
			fCategories.add(fUnspecified);
		}
		// Each call adds another type, built only from the id, to the shared unspecified category.
		Type type = fUnspecified.new Type(typeId, typeId, null, null, new ArrayList());
		fUnspecified.addType(type);
		return type;
	}

	/**
	 * Matches on the category identifier and appends a new, empty category when none matches;
	 * returns null when the categories are not loaded or the id is null.
	 */
	private TypeCategory findOrCreateTypeCategory(String typeCategoryId) {
		if (fCategories == null || typeCategoryId == null) return null;
		for (Iterator it = fCategories.iterator(); it.hasNext();) {
			TypeCategory t = (TypeCategory) it.next();
			if (typeCategoryId.equals(t.getIdentifier())) {
				return t;
			}
		}
		TypeCategory typeCategory = new TypeCategory(typeCategoryId);
		fCategories.add(typeCategory);
		return typeCategory;
	}

	/**
	 * Linear search over the types of every category, comparing getId; returns the first match or
	 * null.
	 */
	private TypeCategory.Type findType(String typeId) {
		if (fCategories == null || typeId == null) return null;
		for (Iterator it = fCategories.iterator(); it.hasNext();) {
			TypeCategory cat = (TypeCategory) it.next();
			for (Iterator it2 = cat.getTypes().iterator(); it2.hasNext();) {
				TypeCategory.Type type = (TypeCategory.Type) it2.next();
				if (type.getId().equals(typeId)) {
					return type;
				}
			}
		}
		return null;
	}
	
	/**
	 * States are compared by identity, which holds because every WFState comes from the single
	 * fWorkflows list read once. For example, two calls with type T and the same state object
	 * return one TypeState, and the list for T keeps a single entry.
	 */
	private TypeState findOrCreateTypeState(ModeledElement typeOrCategory, WFState state) {
		List<TypeState> list = fTypeWorkflowMap.get(typeOrCategory);
		if (list != null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				TypeState ts = (TypeState) it.next();
				if (ts.getState() == state) {
					return ts;
				}
			}
		}
		// Creates the list for this element on first use, then appends the new TypeState to it.
		TypeState ts = new TypeState(typeOrCategory, state);
		if (fTypeWorkflowMap.get(typeOrCategory) == null) {
			fTypeWorkflowMap.put(typeOrCategory, new ArrayList<TypeState>());
		}
		fTypeWorkflowMap.get(typeOrCategory).add(ts);
		return ts;
	}
	
	/**
	 * Matches only on the resolution instance; targetState is used only when the entry is first
	 * created, so a resolution reached again through a different action keeps its first target.
	 */
	private TypeResolution findOrCreateTypeResolution(WFState targetState, TypeState typeState, WFResolution res) {
		List<TypeResolution> list = fTypeResolutionMap.get(typeState);
		if (list != null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				TypeResolution ts = (TypeResolution) it.next();
				if (ts.getResolution() == res) {
					return ts;
				}
			}
		}
		TypeResolution ts = new TypeResolution(targetState, typeState, res);
		if (fTypeResolutionMap.get(typeState) == null) {
			fTypeResolutionMap.put(typeState, new ArrayList<TypeResolution>());
		}
		fTypeResolutionMap.get(typeState).add(ts);
		return ts;
	}

	/**
	 * Both lists fall back to empty when the configuration lacks the element, so the lookups below
	 * just find nothing instead of failing.
	 */
	private void initializeWorkflows() {
	    ModelElement workflowElement = (ModelElement) getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow");
	    if (workflowElement != null) {
    	    fWorkflows = WorkflowManager.readWorkflows(workflowElement);
	    } else {
	    	fWorkflows = Collections.emptyList();
	    }
	    
	    ModelElement bindingElement = (ModelElement) getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding");
	    if (bindingElement != null) {
	    	fBindings = WorkflowBindingManager.readWorkflowBindings(bindingElement);
	    } else {
	    	fBindings = Collections.emptyList();
	    }
	}

	/**
	 * Maps the element to its category id, takes the workflow id of the first binding for that
	 * category, then scans that workflow's states for the id.
	 */
	private WFWorkflow.WFState getState(ModeledElement typeOrCategory, String stateId) {
	    if (fWorkflows == null) {
	        initializeWorkflows();
	    }
	    String categoryId = null;
	    if (typeOrCategory instanceof TypeCategory) {
	    	categoryId = ((TypeCategory) typeOrCategory).getIdentifier();
	    } else if (typeOrCategory instanceof TypeCategory.Type) {
	    	categoryId = findCategory((TypeCategory.Type) typeOrCategory).getIdentifier();
	    }
	    String workflowId = null;
	    // Without a matching binding, workflowId stays null, no workflow identifier equals it, and
	    // the method returns null.
	    for (Iterator it = fBindings.iterator(); it.hasNext();) {
	    	WorkflowBinding b = (WorkflowBinding) it.next();
	    	if (b.getCategoryId().equals(categoryId)) {
	    		workflowId = b.getWorkflowId();
	    		break;
	    	}
	    }
	    
	    for (Iterator it = fWorkflows.iterator(); it.hasNext();) {
            WFWorkflow w = (WFWorkflow) it.next();
            if (w.getIdentifier().equals(workflowId)) {
                for (Iterator it2 = w.getStates().iterator(); it2.hasNext();) {
                    WFWorkflow.WFState s = (WFWorkflow.WFState) it2.next();
                    if (s.getId().equals(stateId)) {
                    	return s;
                    }
                }
            }
        }
	    return null;
    }

    /**
     * Lazily builds the cache. For a process area it queries the repository; for a process
     * definition it uses the static attribute descriptors; any other process item throws. Internal
     * attributes are left out in both cases.
     */
    private List<WIAttribute> getBuiltInAttributes() {
		if (fBuiltInAttributes == null) {
			IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
			final List<IAttribute> attributes = new ArrayList<IAttribute>();
			if (processItem instanceof IProcessArea) {
				final IProcessItem processItem_final = processItem;
				try {
					// Runs forked and cancelable under the active workbench window's progress; the
					// final list is filled from that worker thread and read only after run
					// returns.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							IProcessArea processArea = (IProcessArea) processItem_final;
							ITeamRepository teamRepository = (ITeamRepository) processItem_final.getOrigin();
							IWorkItemClient workitemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
							try {
								List<IAttributeHandle> builtInAttributes = workitemClient.findBuiltInAttributes(processArea.getProjectArea(), monitor);
								attributes.addAll(workitemClient.getAuditableCommon().resolveAuditablesPermissionAware(builtInAttributes, IAttribute.SMALL_PROFILE, monitor));
							} catch (TeamRepositoryException e) {
								// A repository failure is only logged, so an empty attribute list
								// is cached and later calls do not retry.
								WorkItemIDEUIPlugin.getDefault().log(
										Messages.AbstractAttributesByTypeAndStateEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
							}
						}
					});
				} catch (InvocationTargetException e) {
					WorkItemIDEUIPlugin.getDefault().log(
							Messages.AbstractAttributesByTypeAndStateEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
					// Returns without setting the cache, so the next call queries the repository
					// again.
					return Collections.emptyList();
				} catch (InterruptedException e) {
					WorkItemIDEUIPlugin.getDefault().log(
							Messages.AbstractAttributesByTypeAndStateEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
					return Collections.emptyList();
				}
				fBuiltInAttributes = new ArrayList<WIAttribute>();
				for (Iterator it = attributes.iterator(); it.hasNext();) {
					IAttribute a = (IAttribute) it.next();
					if (a.isInternal()) {
						continue;
					}
					Identifier<IAttribute> ident = getPropertyIdentifier(a.getIdentifier());
					fBuiltInAttributes.add(new WIAttribute(ident.getStringIdentifier(), a.getDisplayName()));
				}
			} else if (processItem instanceof IProcessDefinition) {
			    fBuiltInAttributes = new ArrayList<WIAttribute>();
				for (AttributeDescriptor desc : AttributeIdentifiers.ATTRIBUTE_DESCRIPTORS) {
					if (desc.isInternal()) {
						continue;
					}
					Identifier<IAttribute> ident = getPropertyIdentifier(desc.getIdentifier());
					fBuiltInAttributes.add(new WIAttribute(ident.getStringIdentifier(), desc.getDisplayName()));
				}
			} else {
				throw new UnsupportedOperationException(
						Messages.AbstractAttributesByTypeAndStateEditor_NEITHER_AREA_NOR_DEFINITION);
			}
		}
		return fBuiltInAttributes;
	}

	/**
	 * Looks up built-in attributes first, then the custom attributes of every category, and falls
	 * back to the id. For example, an id that matches no built-in attribute but matches a custom
	 * attribute "Severity Note" in any category returns that custom attribute's name.
	 */
	private String getAttributeName(String attributeId) {
	    for (Iterator it = getBuiltInAttributes().iterator(); it.hasNext();) {
            WIAttribute a = (WIAttribute) it.next();
            if (a.getId().equals(attributeId)) {
                return a.getName();
            }
        }
	    for (Iterator it = fCategories.iterator(); it.hasNext();) {
	    	TypeCategory cat = (TypeCategory) it.next();
	    	for (Iterator it2 = cat.getCustomAttributes().iterator(); it2.hasNext();) {
				CustomAttribute c = (CustomAttribute) it2.next();
				if (c.getId().equals(attributeId)) {
					return c.getName();
				}
			}
	    }
	    return attributeId;
	   
    }

    /**
     * Returns false only when there are no properties at all; otherwise it returns true, even when
     * every entry is skipped below.
     */
    public boolean saveState(IMemento memento) {
		if (fRequiredProperties.size() == 0) {
			return false; // no properties to save
		}
		for (Iterator it = fRequiredProperties.iterator(); it.hasNext();) {
			WIProperty prop = (WIProperty) it.next();
			// RequiredWorkflowResolutionProperty extends RequiredWorkflowProperty, so this branch
			// handles both state and resolution properties.
			if (prop instanceof RequiredWorkflowProperty) {
				// Empty workflow properties are left out, so clearing a state's attributes removes
				// its entry on the next save.
				if (prop.getAttributes().isEmpty()) {
					continue; // nothing to save
				}
				IMemento properties = memento.createChild("workflowProperties");
				properties.putString("stateId", ((RequiredWorkflowProperty)prop).getState().getId());
				if (prop instanceof RequiredWorkflowResolutionProperty) {
					properties.putString("resolutionId", ((RequiredWorkflowResolutionProperty)prop).getResolution().getId());
				}
				// For workflow properties, getTypeOrCategory is the TypeState's type or category,
				// which restoreState needs to find the state again.
				if (prop.getTypeOrCategory() instanceof TypeCategory) {
					properties.putString("workItemTypeCategory", prop.getTypeOrCategory().getIdentifier());
				} else if (prop.getTypeOrCategory() instanceof TypeCategory.Type) {
					properties.putString("workItemType", prop.getTypeOrCategory().getIdentifier());
				} else {
					continue;
				}
				for (Iterator it2 = prop.getAttributes().iterator(); it2.hasNext();) {
					WIAttribute a = (WIAttribute) it2.next();
					IMemento attr = properties.createChild("property");
					attr.putString("id", a.getId());
				}
			} else {
				// Root entries are written with neither a category nor a type attribute, which is
				// how restoreState recognises them.
				IMemento properties = memento.createChild("properties");
				if (prop.getTypeOrCategory() instanceof TypeCategory) {
					properties.putString("workItemTypeCategory", prop.getTypeOrCategory().getIdentifier());
				} else if (prop.getTypeOrCategory() instanceof TypeCategory.Type) {
					properties.putString("workItemType", prop.getTypeOrCategory().getIdentifier());
				} else { // root property
					if (fRootProperty == null || fRootProperty.getAttributes().isEmpty()) {
						continue; // root property is empty
					}
				}
				for (Iterator it2 = prop.getAttributes().iterator(); it2.hasNext();) {
					WIAttribute a = (WIAttribute) it2.next();
					IMemento attr = properties.createChild("property");
					attr.putString("id", a.getId());
				}
			}
		}
		return true;
	}
    
    /**
     * Lays out a tree and an Edit button side by side in a two-column grid with no margins, then
     * wires the viewer's label and content providers, opening, the popup menu and the button to
     * editProperty.
     */
    public void createControl(Composite parent, FormToolkit toolkit) {
		
	    GridLayout layout = new GridLayout(2, false);
	    layout.marginWidth = 0;
	    layout.marginHeight = 0;
	    
    	parent.setLayout(layout);
    	// Multiple selection is allowed, but every edit path uses only the first element, and the
    	// button and menu item are offered only for a single selection.
    	Tree tree = new Tree(parent, SWT.BORDER|SWT.MULTI|SWT.FULL_SELECTION);
    	
    	tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	tree.setHeaderVisible(true);
    	
    	TreeColumn column = new TreeColumn(tree, SWT.NONE);
    	column.setWidth(250);
    	column.setResizable(true);
    	column.setText(Messages.AbstractAttributesByTypeAndStateEditor_CATEGORY_OR_TYPE_LABEL);
    	
    	column = new TreeColumn(tree, SWT.NONE);
    	column.setWidth(200);
    	column.setResizable(true);
    	column.setText(Messages.AbstractAttributesByTypeAndStateEditor_ATTRIBUTES_LABEL);
    	
    	fPropertiesViewer = new TreeViewer(tree);
    	fPropertiesViewer.setColumnProperties(new String[] { Messages.AbstractAttributesByTypeAndStateEditor_PROPERTY, Messages.AbstractAttributesByTypeAndStateEditor_ATTRIBUTES });
    	fPropertiesViewer.setLabelProvider(new CellLabelProvider() {
    		// Column 0 shows the icon and name for each element kind; column 1 shows the attribute
    		// summary and greys both cells when the row has no attributes of its own.
    		public void update(ViewerCell cell) {
    			Object element = cell.getElement();
    			if (cell.getColumnIndex() == 0) {
    				if (element instanceof Type) {
    					// Icons go through getImage, whose callback refreshes the row when the
    					// image becomes available.
    					if (((Type) element).getIcon() != null) {
	    					cell.setImage(getImage(element, ((TypeCategory.Type) element).getIcon()));
    					} else {
    						cell.setImage(null);
    					}  					
    					cell.setText(((Type) element).getName());
    				} else if (element instanceof TypeCategory) {
						// Categories are labelled by their identifier rather than by a separate
						// display name.
						cell.setText(((TypeCategory)element).getIdentifier());
						cell.setImage(JazzResources.getImage(fResourceManager, ImagePool.TYPE_CATEGORY, null));
					} else if (element instanceof TypeState) {
						TypeState state = (TypeState) element;
						cell.setText(state.getState().getName());
						if (state.getState().getIcon() != null) {
							cell.setImage(getImage(element, state.getState().getIcon()));
						} else {
							cell.setImage(null);
						}
					} else if (element instanceof TypeResolution) {
				        TypeResolution resolution = (TypeResolution) element;
				        cell.setText(resolution.getResolution().getName());
				        if (resolution.getResolution().getIcon() != null) {
				            cell.setImage(getImage(element, resolution.getResolution().getIcon()));
				        } else {
				            cell.setImage(null);
				        }
				        
				    }
    			} else if (cell.getColumnIndex() == 1) {
    				String attributes = getAttributes((ModeledElement) element);
    				cell.setText(attributes);
    				// A row is greyed out when it has no own property or an empty one, even if it
    				// shows inherited attributes.
    				if (fPropertyTypeMap.get(element) == null || fPropertyTypeMap.get(element).getAttributes().isEmpty()) {
    					cell.setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
    					cell.getViewerRow().setForeground(0, WorkItemIDEUIPlugin.getDefault().getMidShadow());
    				} else {
    					cell.setForeground(null);
    					cell.getViewerRow().setForeground(0, null);
    				}
    			}
    		}

            // Own attributes come from the element's property; inherited ones come from the root
            // plus its ancestors. For example, a Resolved row under type Defect in category C
            // inherits from the root, Defect, C and C's own Resolved row.
            private String getAttributes(ModeledElement element) {
    			Set<WIAttribute> attributes = new HashSet<WIAttribute>();
    			Set<WIAttribute> inheritedAttributes = new HashSet<WIAttribute>();
    			addAll(element, attributes);
    			if (fRootProperty != null) {
    				inheritedAttributes.addAll(fRootProperty.getAttributes());
    			}
    			if (element instanceof TypeCategory.Type) {
					TypeCategory.Type type = (TypeCategory.Type) element;
					addAll(type.getCategory(), inheritedAttributes);
				} else if (element instanceof TypeState) {
					TypeState typeState = (TypeState) element;
					ModeledElement type = typeState.getType();
					addAll(type, inheritedAttributes);
					if (type instanceof TypeCategory.Type) {
						TypeCategory.Type typ = (TypeCategory.Type) type;
						TypeCategory cat = typ.getCategory();
						addAll(cat, inheritedAttributes);
						// Creates the category-level TypeState if needed, as a side effect of
						// rendering, so the lookup meets the same key that editing the category's
						// state row uses.
						TypeState typeStateInCategory = findOrCreateTypeState(cat, typeState.getState());
						addAll(typeStateInCategory, inheritedAttributes);
					}
				} else if (element instanceof TypeResolution) {
					TypeResolution typeResolution = (TypeResolution) element;
					// The TypeState is the one this resolution was created under, shown as the
					// resolution's parent row.
					TypeState typeState = (TypeState) typeResolution.getTypeState();
					addAll(typeState, inheritedAttributes);
					ModeledElement type = typeState.getType();
					addAll(type, inheritedAttributes);
					if (type instanceof TypeCategory.Type) {
						TypeCategory.Type typ = (TypeCategory.Type) type;
						TypeCategory cat = typ.getCategory();
						addAll(cat, inheritedAttributes);
						TypeState typeStateInCategory = findOrCreateTypeState(cat, typeState.getState());
						addAll(typeStateInCategory, inheritedAttributes);
						// Finds the matching resolution under the category's state, using this
						// row's target state if it has to create one.
						TypeResolution resolutionInCategory = findOrCreateTypeResolution(typeResolution.getTargetState(), typeStateInCategory, typeResolution.getResolution());
						addAll(resolutionInCategory, inheritedAttributes);
					}
				}
    			// Both lists are sorted by display name with the cached collator before being
    			// joined into text.
    			String result = "";
    			List<WIAttribute> atts = new ArrayList(attributes);
    			Collections.sort(atts, new Comparator<WIAttribute>() {
    				Collator collator = CollatorCache.getInstance();
    				public int compare(WIAttribute o1, WIAttribute o2) {
    					if (o1.getName() == null || o2.getName() == null) {
    						return -1;
    					}
    					return collator.compare(o1.getName(), o2.getName());
    				}
    			});
    			// With no own attributes, the NONE message takes their place, so a row with only
    			// inherited attributes still shows both parts.
    			if (atts.isEmpty()) {
    			    result = Messages.AbstractAttributesByTypeAndStateEditor_NONE;
    			} else {
    				result = AspectEditorUtil.attributeListAsString(atts);
    			}
    			// The inherited part is added through the LIST_INHERITED message only when
    			// something is inherited.
    			if (!inheritedAttributes.isEmpty()) {
    				String inheritedResult = "";
        			List<WIAttribute> inherited = new ArrayList(inheritedAttributes);
        			Collections.sort(inherited, new Comparator<WIAttribute>() {
        				Collator collator = CollatorCache.getInstance();
        				public int compare(WIAttribute o1, WIAttribute o2) {
        					if (o1.getName() == null || o2.getName() == null) {
        						return -1;
        					}
        					return collator.compare(o1.getName(), o2.getName());
        				}
        			});
    				inheritedResult = AspectEditorUtil.attributeListAsString(inherited);
    				result = NLS.bind(Messages.AbstractAttributesByTypeAndStateEditor_LIST_INHERITED, result, new Object[] { inheritedResult });
    			}
                return result;
			}

			// Adds nothing when the element has no property of its own.
			private void addAll(ModeledElement element, Set<WIAttribute> attributes) {
                WIProperty prop = fPropertyTypeMap.get(element);
                if (prop != null) {
					attributes.addAll(prop.getAttributes());
				}
            }
			
			// The callback passed with the icon path fires a label change for this element, which
			// makes the viewer update that row when it is invoked.
			private Image getImage(Object element, String iconPath) {
				return AspectEditorUtil.getImage(getAspect().getProcessContainerWorkingCopy(), iconPath, fResourceManager, new Runnable() {
					public void run() {
						fireChanged(element);
					}
				});
			}

			private void fireChanged(Object element) {
				fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
			}

    	});
    	// Category children are its states followed by its types; type children are its states;
    	// state children are its resolutions; resolutions have none.
    	fPropertiesViewer.setContentProvider(new ITreeContentProvider() {
    		public Object[] getChildren(Object parentElement) {
    			if (parentElement instanceof TypeCategory) {
    				List<ModeledElement> types = new ArrayList<ModeledElement>();
    				types.addAll(((TypeCategory) parentElement).getTypes());
    				// Inserting at index 0 places the category's own states ahead of its types.
    				types.addAll(0, findTypeStates((TypeCategory) parentElement));
    				return types.toArray();
    			} else if (parentElement instanceof TypeCategory.Type) {
    			    List<TypeState> list = findTypeStates((TypeCategory.Type)parentElement);
    			    if (list != null) {
						return list.toArray();
    			    }
    			} 
    			// A plain if is enough here, because states are never categories or types.
    			if (parentElement instanceof TypeState) {
    				List<TypeResolution> resolutions = findTypeResolutions((TypeState)parentElement);
    				if (resolutions != null) {
						return resolutions.toArray();
    				}
                } 
    			return new Object[0];
    		}
    		// Only types report a parent; states and resolutions return null.
    		public Object getParent(Object element) {
    			if (element instanceof TypeCategory.Type) {
					return findCategory((TypeCategory.Type) element);
				}
    			return null;
    		}
    		// Computes the full children array, so asking a state whether it has children already
    		// creates its TypeResolution objects.
    		public boolean hasChildren(Object element) {
    			if (getChildren(element).length > 0) {
    				return true;
    			}
    			return false;
    		}
    		// Ignores the input object and reads fCategories directly, flattening to types when
    		// categories are hidden.
    		public Object[] getElements(Object inputElement) {
    		    if (fCategories != null) {
    		    	if (hideCategories()) {
    		    		ArrayList<Type> types = new ArrayList<Type>();
        		        for (TypeCategory category : fCategories) {
        		        	types.addAll(category.getTypes());
        		        }
        		        return types.toArray();
    		    	} else {
    		    		return fCategories.toArray();
    		    	}
    		    }
    		    return new Object[0];
    		}
    		public void dispose() {
    		}
    		public void inputChanged(Viewer viewer, Object oldInput,
    				Object newInput) {
    		}
    	});
    	// Opening a row, for example by double-clicking, edits the first selected element.
    	fPropertiesViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				editProperty((IStructuredSelection) event.getSelection());
			}
    	});
		// The menu is emptied and rebuilt each time it opens; the "additions" separator leaves
		// room for contributed items.
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		final IAction edit = new Action(Messages.AbstractAttributesByTypeAndStateEditor_EDIT) {
			public void run() {
				editProperty((IStructuredSelection) fPropertiesViewer.getSelection());
			}
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
			    if (fPropertiesViewer != null) {
					IStructuredSelection sel = (IStructuredSelection) fPropertiesViewer.getSelection();
					if (sel.size() == 1) {
						manager.add(edit);
					}
				}
				manager.add(new Separator("additions"));
			}
		});
		Menu menu = menuMgr.createContextMenu(fPropertiesViewer.getControl());
		fPropertiesViewer.getControl().setMenu(menu);
    	
    	// The button is indented by the header height so that it lines up with the first tree row
    	// rather than with the column headers.
    	final Button editButton = toolkit.createButton(parent, Messages.AbstractAttributesByTypeAndStateEditor_EDIT, SWT.FLAT);
    	GridData data = new GridData(SWT.CENTER, SWT.TOP, false, false);
    	data.verticalIndent = fPropertiesViewer.getTree().getHeaderHeight();
		editButton.setLayoutData(data);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editProperty((IStructuredSelection) fPropertiesViewer.getSelection());
			}
    	});
		// Starts disabled and is enabled only while exactly one row is selected; the isDisposed
		// check guards against selection events after the button is gone.
		editButton.setEnabled(false);
		
		fPropertiesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (!editButton.isDisposed()) {
				    editButton.setEnabled(((IStructuredSelection)fPropertiesViewer.getSelection()).size() == 1);
				}
			}
    	});
		
		// Setting the input triggers getElements, which reads the current fCategories field.
		fPropertiesViewer.setInput(fCategories);
	}

    /**
     * Lists the resolutions available from the state, creating them if needed, and returns the
     * first whose resolution id matches, or null.
     */
    private TypeResolution findTypeResolution(TypeState typeState, String resolutionId) {
        List<TypeResolution> typeResolutions = findTypeResolutions(typeState);
        for (Iterator it3 = typeResolutions.iterator(); it3.hasNext();) {
            TypeResolution resolution = (TypeResolution) it3.next();
            if (resolution.getResolution().getId().equals(resolutionId)) {
            	return resolution;
            }
        }
        return null;
    }

    /**
     * Searches every workflow, not just the bound one, for actions that leave this state with
     * resolutions. For example, two actions that both offer resolution "r1" give one entry,
     * because findOrCreateTypeResolution returns the same instance and contains filters the
     * repeat.
     */
    protected List<TypeResolution> findTypeResolutions(TypeState typeState) {
        if (fWorkflows == null) {
            initializeWorkflows();
        }
        List result = new ArrayList<TypeResolution>();
        for (Iterator it2 = fWorkflows.iterator(); it2.hasNext();) {
            WFWorkflow w = (WFWorkflow) it2.next();
            for (Iterator it3 = w.getActionsWithResolutions(typeState.getState()).iterator(); it3.hasNext();) {
                WFAction action = (WFAction) it3.next();
                for (Iterator it4 = action.getResolutions().iterator(); it4.hasNext();) {
                    WFResolution resolution = (WFResolution) it4.next();
                    TypeResolution typeResolution = findOrCreateTypeResolution(action.getTargetState(), typeState, resolution);
                    if (!result.contains(typeResolution)) {
                    	result.add(typeResolution);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first category whose type list contains the type, or null when none does.
     */
    private TypeCategory findCategory(TypeCategory.Type type) {
    	for (Iterator it = fCategories.iterator(); it.hasNext();) {
			TypeCategory cat = (TypeCategory) it.next();
			if (cat.getTypes().contains(type)) {
				return cat;
			}
		}
		return null;
	}

	/**
	 * Returns the states of the workflow bound to the given type or category.
	 */
	private List<TypeState> findTypeStates(ModeledElement typeOrCategory) {
		if (fWorkflows == null) {
			initializeWorkflows();
		}
		// The workflow is found through the same first-matching binding rule as getState; every
		// state of that workflow gets a TypeState for this element, creating any that are missing,
		// and an element with no bound workflow has no states.
		String categoryId = null;
		if (typeOrCategory instanceof TypeCategory) {
			categoryId = ((TypeCategory) typeOrCategory).getIdentifier();
		} else if (typeOrCategory instanceof TypeCategory.Type) {
			categoryId = findCategory((TypeCategory.Type) typeOrCategory).getIdentifier();
		}
		String workflowId = null;
		for (Iterator it = fBindings.iterator(); it.hasNext();) {
			WorkflowBinding b = (WorkflowBinding) it.next();
			if (b.getCategoryId().equals(categoryId)) {
				workflowId = b.getWorkflowId();
				break;
			}
		}

		for (Iterator it = fWorkflows.iterator(); it.hasNext();) {
			WFWorkflow w = (WFWorkflow) it.next();
			if (!w.getIdentifier().equals(workflowId)) {
				continue;
			}
			List<TypeState> result = new ArrayList<TypeState>();
			for (Iterator it2 = w.getStates().iterator(); it2.hasNext();) {
				WFState s = (WFState) it2.next();
				TypeState ts = findOrCreateTypeState(typeOrCategory, s);
				result.add(ts);
			}
			return result;
		}
		return Collections.emptyList();
	}

	/**
	 * Collects the attributes the element inherits from its type, category and category-level
	 * state or resolution, shows them in the dialog beside its own property, and on OK replaces
	 * the element's attributes.
	 */
	private void editProperty(IStructuredSelection selection) {
		ModeledElement element = (ModeledElement) selection.getFirstElement();
		ModeledElement el = element;
		List<WIAttribute> atts = new ArrayList<WIAttribute>();
		// For state and resolution rows, el moves up to the owning type or category, so the
		// category lookups below work from it.
		if (element instanceof TypeState) {
			el = ((TypeState) element).getType();
			if (fPropertyTypeMap.get(el) != null) {
				atts.addAll(fPropertyTypeMap.get(el).getAttributes());
			}
		} else if (element instanceof TypeResolution) {
	        TypeState tState = (TypeState) ((TypeResolution)element).getTypeState();
            el = tState.getType();
            if (fPropertyTypeMap.get(tState) != null) {
				atts.addAll(fPropertyTypeMap.get(tState).getAttributes());
            }
            if (fPropertyTypeMap.get(el) != null) {
				atts.addAll(fPropertyTypeMap.get(el).getAttributes());
            }
	    }
		TypeCategory.Type type = null;
		TypeCategory category;
		if (el instanceof TypeCategory) {
			category = (TypeCategory) el;
		} else {
			// Anything that is not a category here is treated as a type, whether it was selected
			// directly or owns the selected state.
			type = (TypeCategory.Type)el;
			category = findCategory(type);
			if (fPropertyTypeMap.get(category) != null) {
				atts.addAll(fPropertyTypeMap.get(category).getAttributes());
			}
			if (element instanceof TypeState) {
				TypeState state = findOrCreateTypeState(category, ((TypeState) element).getState());
				// The identity check keeps the selected row's own attributes out of the inherited
				// list.
				if (state != element && fPropertyTypeMap.get(state) != null) {
					atts.addAll(fPropertyTypeMap.get(state).getAttributes());
				}
			}
			if (element instanceof TypeResolution) {
				TypeResolution res = (TypeResolution) element;
				// Finds or creates the category's state and resolution that match the selected
				// resolution, so its attributes count as inherited.
				TypeState state = findOrCreateTypeState(category, ((TypeState) res.getTypeState()).getState());
				res = findOrCreateTypeResolution(res.getTargetState(), state, res.getResolution());
				if (res != element && fPropertyTypeMap.get(res) != null) {
					atts.addAll(fPropertyTypeMap.get(res).getAttributes());
				}
			}
		}
		WIProperty property = fPropertyTypeMap.get(element);
		WIProperty parentProperty = null;
		if (type != null) {
			parentProperty = fPropertyTypeMap.get(category);
		}
		if (parentProperty != null) {
			atts.addAll(parentProperty.getAttributes());
		}
		
		// The title is built from the element's name; Display.getCurrent assumes this runs on the
		// UI thread, as the viewer and button listeners do.
		EditPropertyDialog dialog = getPropertyEditor(Display.getCurrent().getActiveShell(), NLS.bind(Messages.AbstractAttributesByTypeAndStateEditor_EDIT_PROPERTY, element.getName(), new Object[] {}), getDescriptionLabel(), category, property, atts, fRootProperty, getBuiltInAttributes(), fResourceManager);
		if (dialog.open() == Window.OK) {
			Collection<WIAttribute> selectedAttributes = dialog.getSelectedAttributes();
			// Closing with no change, with both sets empty or both holding the same attributes,
			// returns without marking the editor dirty.
			if ((property == null || property.getAttributes().isEmpty()) && selectedAttributes.isEmpty()) {
				return;
			} else if (property != null && property.getAttributes().containsAll(selectedAttributes) && selectedAttributes.containsAll(property.getAttributes())) {
				return;
			}
			// The property kind follows the element kind, which decides whether saveState writes
			// it as a workflow entry or a plain entry.
			if (property == null) {
				if (element instanceof TypeResolution) {
    	            property = new RequiredWorkflowResolutionProperty((TypeResolution)element);
				} else if (element instanceof TypeState) {
                    property = new RequiredWorkflowProperty((TypeState) element);
				} else {
					property = new WIProperty(element);
				}
				fRequiredProperties.add(property);
				fPropertyTypeMap.put(element, property);
			}
			// Contents are replaced in place, so the map and fRequiredProperties keep pointing at
			// the same updated property.
			property.getAttributes().clear();
			property.getAttributes().addAll(selectedAttributes);
			setDirty();
			fPropertiesViewer.refresh();
		}
	}

	/**
	 * Factory hook that lets subclasses substitute their own dialog; it receives the same
	 * arguments editProperty gathered.
	 */
	protected EditPropertyDialog getPropertyEditor(Shell activeShell, String bind, String descriptionLabel, TypeCategory category, WIProperty property, List<WIAttribute> atts, WIProperty rootProperty, List<WIAttribute> builtInAttributes, ResourceManager resourceManager) {
	    return new EditPropertyDialog(activeShell, bind, descriptionLabel, category, property, atts, rootProperty, builtInAttributes, resourceManager);
	}

	/**
     * Return the label describing the properties in the edit dialog.
     * @return the label describing the properties
     */
    protected abstract String getDescriptionLabel();

	/**
	 * Nulling the field makes a second dispose call do nothing.
	 */
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}
	
	/**
	 * Reads the work item type categories from the site's configuration data into fCategories,
	 * replacing any earlier list.
	 */
	private void readCategories() {
    	ModelElement typeElement = (ModelElement) getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes");
        fCategories = TypeManager.readTypeCategories(typeElement);
    }


    /**
     * Categories are loaded right after the superclass initialises the site, and restoreState, the
     * tree and editing all read them.
     */
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
	    super.init(site, inputAspect);
        readCategories();
	}

	/**
	 * Property for a state row: the superclass holds the type or category, and the state is kept
	 * here so saveState can write its id.
	 */
	private static class RequiredWorkflowProperty extends WIProperty {
		private WFState fState;
		public RequiredWorkflowProperty(TypeState typeState) {
	        super(typeState.getType());
			fState = typeState.getState();
		}
		public WFState getState() {
			return fState;
		}
	}
    
	/**
	 * Adds the resolution, whose id saveState writes next to the state id.
	 */
	private static class RequiredWorkflowResolutionProperty extends RequiredWorkflowProperty {
        private WFResolution fResolution;
		public RequiredWorkflowResolutionProperty(TypeResolution resolution) {
		    super((TypeState) resolution.getTypeState());
		    fResolution = resolution.getResolution();
		}
    	public WFResolution getResolution() {
			return fResolution;
		}
	}

	/**
	 * Pairs a type or category with one workflow state. For example, type "defect" and state "s2"
	 * give the identifier "defect#s2".
	 */
	private static class TypeState extends ModeledElement {
		private WFState fState;
		private ModeledElement fType;
		public TypeState(ModeledElement typeOrCategory, WFState state) {
			fType = typeOrCategory;
			fState = state;
		}
		public String getIdentifier() {
			return fType.getIdentifier() + '#' + fState.getId();
		}
		public String getName() {
			return NLS.bind(Messages.AbstractAttributesByTypeAndStateEditor_TYPESTATE_NAME, fType.getName(), new Object[] { fState.getName() });
		}
		public WFState getState() {
			return fState;
		}
		public ModeledElement getType() {
			return fType;
		}
	}
    
/**
 * Pairs a TypeState with one resolution and the state the offering action leads to. For example,
 * TypeState "defect#s2" and resolution "r1" give the identifier "defect#s2#r1", and the name is
 * built from the target state and the resolution.
 */
private static class TypeResolution extends ModeledElement {
        private WFResolution fResolution;
        private ModeledElement fTypeState;
        private WFState fTargetState;
        public TypeResolution(WFState targetState, ModeledElement typeState, WFResolution resolution) {
        	fTypeState = typeState;
        	fTargetState = targetState;
        	fResolution = resolution;
        }
        public String getIdentifier() {
            return fTypeState.getIdentifier() + '#' + fResolution.getId();
        }
        public String getName() {
            return NLS.bind(Messages.AbstractAttributesByTypeAndStateEditor_STATERESOLUTION_NAME, fTargetState.getName(), new Object[] { fResolution.getName() });
        }
        public WFResolution getResolution() {
            return fResolution;
        }
		public ModeledElement getTypeState() {
		    return fTypeState;
		}
		public WFState getTargetState() {
			return fTargetState;
		}
    }
}
