/*
 * Lets a user pick, for each work item type category, type, workflow state and state resolution,
 * which attributes are required, and stores those choices in a memento. init reads the type
 * categories, and restoreState depends on them. restoreState rebuilds WIProperty objects, keyed by
 * tree elements in fPropertyTypeMap, and saveState writes them back under "properties" and
 * "workflowProperties" children. createControl shows categories, states, types and resolutions in
 * a two-column tree whose second column lists each element's own and inherited required
 * attributes. Double-click, the context menu and the Edit button all open editProperty, which
 * replaces an element's attribute set and marks the editor dirty. Workflows, bindings and built-in
 * attributes are loaded lazily on first use and cached in fields.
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class RequiredPropertiesEditor extends OperationDetailsAspectEditor 
{
    /**
     * Images for tree rows and the category icon are allocated through this manager, and dispose
     * releases them all at once.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Every property in the order saveState writes it, including the root property, which is not
     * in fPropertyTypeMap.
     */
    private List<WIProperty> fRequiredProperties;
    private TreeViewer fPropertiesViewer;
    private List<TypeCategory> fCategories; // Work item type categories
    /**
     * Keys are the exact objects the tree shows (categories, types, TypeStates, TypeResolutions),
     * so a lookup succeeds only for the cached instances handed out by the find-or-create helpers.
     */
    private Map<ModeledElement, WIProperty> fPropertyTypeMap; // Property map
    private List<WIAttribute> fBuiltInAttributes; // Built-in work item attributes
    private List<WFWorkflow> fWorkflows; 
    private List<WorkflowBinding> fBindings;
    /**
     * Caches one TypeState per category or type and workflow state, so repeated tree queries and
     * memento restores get the same object back.
     */
    private Map<ModeledElement, List<TypeState>> fTypeWorkflowMap;
    /**
     * Caches the TypeResolutions already created for each TypeState, keyed by that TypeState
     * object.
     */
    private Map<TypeState, List<TypeResolution>> fTypeResolutionMap;
    /**
     * Created on first need by createTypeInUnspecifiedCategory and appended to fCategories, so it
     * is shown as a tree root like the others.
     */
    private TypeCategory fUnspecified;	// Holds types not found in any category
    /**
     * Stays null unless the memento held a "properties" child with neither a type nor a category;
     * every label and the edit dialog treat its attributes as inherited by all elements.
     */
    private WIProperty fRootProperty; // Properties at the root of the hierarchy
    
    /**
     * Tree element pairing a category or type with one state of the workflow bound to its
     * category; the tree shows it as a child of that category or type.
     */
    private static class TypeState extends ModeledElement
    {
        private WFState fState;
        private ModeledElement fType;
        
        public TypeState(ModeledElement typeOrCategory, WFState state)
        {
            fType= typeOrCategory;
            fState= state;
        }

        public String getIdentifier() 
        {
            // For a type with identifier "defect" and a state with id "s1" this yields
            // "defect#s1".
            return fType.getIdentifier() + "#" + fState.getId(); //$NON-NLS-1$
        }
        
        public String getName()
        {
            // Fills the two-argument message with the type or category name first and the state
            // name second.
            return NLS.bind(Messages.RequiredPropertiesEditor_TYPESTATE_NAME, fType.getName(), fState.getName());
        }
        
        public WFState getState()
        {
            return fState;
        }
        
        public ModeledElement getType()
        {
            return fType;
        }
    }

    /**
     * Tree element for one resolution of the workflow action that leads into a TypeState's state;
     * the tree shows it as a child of that TypeState.
     */
    private static class TypeResolution extends ModeledElement
    {
        private WFResolution fResolution;
        private ModeledElement fTypeState;
        private WFState fTargetState;

        public TypeResolution(WFState targetState, ModeledElement typeState, WFResolution resolution)
        {
        	fTypeState = typeState;
        	fTargetState = targetState;
            fResolution = resolution;
        }

        public String getIdentifier()
        {
            // Extends the TypeState identifier, so "defect#s1" with resolution "r2" gives
            // "defect#s1#r2".
            return fTypeState.getIdentifier() + "#" + fResolution.getId(); //$NON-NLS-1$
        }

        public String getName()
        {
            // Uses the action's target state name, not the TypeState's display name, together with
            // the resolution name.
            return NLS.bind(Messages.RequiredPropertiesEditor_STATERESOLUTION_NAME, fTargetState.getName(), fResolution.getName());
        }

        public WFResolution getResolution() 
        {
            return fResolution;
        }
        
        public ModeledElement getTypeState()
        {
        	return fTypeState;
        }
        
        public WFState getTargetState()
        {
        	return fTargetState;
        }        
    }

    /**
     * Required attributes for one state; the base WIProperty keeps the type or category, so
     * saveState can write the type key, while this subclass adds the state.
     */
    private static class RequiredWorkflowProperty extends WIProperty
    {
    	private WFState fState;

		public RequiredWorkflowProperty(TypeState ts) {
			// Passing the type or category rather than the TypeState lets getTypeOrCategory return
			// a TypeCategory or Type, which saveState checks for.
			super(ts.getType());
			fState = ts.getState();
		}
		
		public WFState getState() {
			return fState;
		}
    }
    
    /**
     * Required attributes for one resolution; getState and getTypeOrCategory come from the
     * TypeState the resolution belongs to.
     */
    private static class RequiredWorkflowResolutionProperty extends RequiredWorkflowProperty
    {
    	private WFResolution fResolution;

    	public RequiredWorkflowResolutionProperty(TypeResolution tr) {
			// The cast requires every TypeResolution handed in to hold a TypeState; all
			// TypeResolutions here are built from one.
			super((TypeState)tr.getTypeState());
			fResolution = tr.getResolution();
		}
    	
    	public WFResolution getResolution() {
			return fResolution;
		}
    	
    }
    
    /**
     * Rebuilds all required properties from the memento, first the plain "properties" children and
     * then the "workflowProperties" children, replacing the list and map built by any earlier
     * call; fCategories must already be read by init.
     */
    @Override
    public void restoreState(IMemento memento)
    {
        // The workflow caches are reset only further down, after the plain properties are read,
        // because the plain section never touches them.
        fRequiredProperties= new ArrayList<>();
        fPropertyTypeMap= new HashMap<>();
        for (IMemento properties : memento.getChildren("properties")) { //$NON-NLS-1$
            String typeCategory= properties.getString("workItemTypeCategory"); //$NON-NLS-1$
            String type= properties.getString("workItemType"); //$NON-NLS-1$
            // A "properties" child with neither a category nor a type holds the attributes
            // required for every work item. It goes into fRootProperty and fRequiredProperties,
            // and is kept out of fPropertyTypeMap.
            if (typeCategory == null && type == null)
            {
                // The anonymous element has a fixed identifier and is neither a TypeCategory nor a
                // Type, which is how saveState recognises the root property.
                fRootProperty= new WIProperty(new ModeledElement() {
                    public String getIdentifier() {
                        return "rootProperty"; //$NON-NLS-1$
                    }
                });
                for (IMemento property : properties.getChildren("property"))
                {
                    String id= property.getString("id");
                    // Stored ids go through the same getPropertyIdentifier conversion as the
                    // built-in attribute ids, so getAttributeName can match them; a "property"
                    // child without an id is skipped.
                    if (id != null)
                        fRootProperty.addAttribute(new WIAttribute(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier(), getAttributeName(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier())));
                }
                fRequiredProperties.add(fRootProperty);
                continue;
            }
            // A category id that is not configured yet gets a new category of that id, so the
            // stored attributes still have a tree row to attach to.
            ModeledElement typeOrCategory;
            if (typeCategory != null)
            {
                typeOrCategory= findOrCreateTypeCategory(typeCategory);
            }
            else
            {
                // A type id missing from all categories is placed in the shared unspecified
                // category instead of being dropped.
                typeOrCategory= findType(type);
                if (typeOrCategory == null)
                {
                    typeOrCategory= createTypeInUnspecifiedCategory(type);
                }
            }
            WIProperty prop = new WIProperty(typeOrCategory);
            for (IMemento property : properties.getChildren("property"))
            {
                String id= property.getString("id");
                if (id != null)
                    prop.addAttribute(new WIAttribute(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier(), getAttributeName(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier())));
            }
            fRequiredProperties.add(prop);
            // If two children name the same element, the map keeps the later property while
            // fRequiredProperties holds both.
            fPropertyTypeMap.put(typeOrCategory, prop);
        }
        // Workflow entries are keyed by TypeState or TypeResolution objects, so the caches must be
        // fresh before those objects are created below.
        fTypeWorkflowMap= new HashMap<>();
        fTypeResolutionMap= new HashMap<>();
        for (IMemento properties : memento.getChildren("workflowProperties")) { //$NON-NLS-1$
            String typeCategory= properties.getString("workItemTypeCategory"); //$NON-NLS-1$
            String type= properties.getString("workItemType"); //$NON-NLS-1$
            String stateId= properties.getString("stateId"); //$NON-NLS-1$
            String resolutionId= properties.getString("resolutionId");
            // An entry needs a state and at least one of type or category; otherwise it is
            // ignored.
            if (stateId == null || (type == null && typeCategory == null))
                continue;
            TypeState typeState= null;
            ModeledElement typeOrCategory;
            if (typeCategory != null)
            {
                typeOrCategory= findOrCreateTypeCategory(typeCategory);
            }
            else
            {
                typeOrCategory= findType(type);
                if (typeOrCategory == null)
                {
                    typeOrCategory= createTypeInUnspecifiedCategory(type);
                }
            }
            // The state must belong to the workflow bound to the element's category; if it
            // doesn't, the whole entry, attributes included, is dropped.
            WFState s= getState(typeOrCategory, stateId);
            if (s == null)
                continue;
            // Using the cached TypeState makes the map key the same object the tree will later
            // show for this state.
            typeState = findOrCreateTypeState(typeOrCategory, s);
            ModeledElement element = null;
            WIProperty prop = null;
            // A resolution id that the state's incoming action does not offer leaves element null,
            // so the attributes fall back to the state itself.
            if (resolutionId != null)
            {
            	TypeResolution tr = findTypeResolution(typeState, resolutionId);
            	if (tr != null)
            	{
            		element = tr;
            		prop = new RequiredWorkflowResolutionProperty(tr);
            	}
            }
            // Reached both when there is no resolution id and when findTypeResolution found no
            // match.
            if (element == null)
            {
            	element = typeState;
                prop = new RequiredWorkflowProperty(typeState);
            }
            for (IMemento property : properties.getChildren("property"))
            {
                String id= property.getString("id");
                if (id != null)
                    prop.addAttribute(new WIAttribute(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier(), getAttributeName(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier())));
            }
            fRequiredProperties.add(prop);
            // The map key is the TypeState or TypeResolution, while the property itself records
            // the underlying type or category.
            fPropertyTypeMap.put(element, prop);
        }
    }
    
    /**
     * Returns a new Type for an id that no configured category holds, adding it to the unspecified
     * category, which is created and appended to fCategories on the first call.
     */
    private Type createTypeInUnspecifiedCategory(String typeId)
    {
        if (fUnspecified == null)
        {
            fUnspecified= new TypeCategory(Messages.RequiredPropertiesEditor_UNSPECIFIED);
            fCategories.add(fUnspecified);
        }
        // The type carries only its id, with null for the two other values and no custom
        // attributes; a second call with the same id adds another Type.
        Type type= fUnspecified.new Type(typeId, typeId, null, null, new ArrayList<CustomAttribute>());
        fUnspecified.addType(type);
        return type;
    }

    /**
     * Returns the category whose identifier equals the id, or appends a new one with that id;
     * returns null when categories are not loaded or the id is null.
     */
    private TypeCategory findOrCreateTypeCategory(String typeCategoryId)
    {
        if (fCategories == null || typeCategoryId == null)
            return null;
        for (TypeCategory t : fCategories)
        {
            if (typeCategoryId.equals(t.getIdentifier()))
                return t;
        }
        TypeCategory typeCategory= new TypeCategory(typeCategoryId);
        fCategories.add(typeCategory);
        return typeCategory;
    }
    
    /**
     * Linear search over every category's types by id, returning the first match, or null when
     * categories are not loaded, the id is null or nothing matches.
     */
    private Type findType(String typeId)
    {
        if (fCategories == null || typeId == null)
            return null;
        for (TypeCategory cat : fCategories)
        {
            for (Type t : cat.getTypes())
            {
                if (t.getId().equals(typeId))
                    return t;
            }
        }
        return null;
    }
    
    /**
     * Returns the cached TypeState for this element and state, creating and caching one when
     * absent, so callers can compare TypeStates by reference.
     */
    private TypeState findOrCreateTypeState(ModeledElement typeOrCategory, WFState state)
    {
        List<TypeState> list= fTypeWorkflowMap.get(typeOrCategory);
        if (list != null)
        {
            for (TypeState ts : list)
            {
                // States are matched by reference, which works because the WFState objects all
                // come from the same cached fWorkflows list.
                if (ts.getState() == state)
                    return ts;
            }
        }
        TypeState ts= new TypeState(typeOrCategory, state);
        // The list is created on the first TypeState for this element and reused for later states.
        if (fTypeWorkflowMap.get(typeOrCategory) == null)
            fTypeWorkflowMap.put(typeOrCategory, new ArrayList<TypeState>());
        fTypeWorkflowMap.get(typeOrCategory).add(ts);

        return ts;
    }

    /**
     * Same find-or-create cache as findOrCreateTypeState, one level down: resolutions are matched
     * by reference within the list of one TypeState.
     */
    private TypeResolution findOrCreateTypeResolution(WFState targetState, TypeState typeState, WFResolution res)
    {
    	List<TypeResolution> list= fTypeResolutionMap.get(typeState);
    	if (list != null)
    	{
    		for (TypeResolution ts : list)
    		{
    			if (ts.getResolution() == res)
    				return ts;
    		}
    	}
    	TypeResolution ts= new TypeResolution(targetState, typeState, res);
    	if (fTypeResolutionMap.get(typeState) == null)
    		fTypeResolutionMap.put(typeState, new ArrayList<TypeResolution>());
    	fTypeResolutionMap.get(typeState).add(ts);
    	
    	return ts;
    }

    /**
     * Loads workflows and category-to-workflow bindings from the site's configuration data;
     * missing data gives empty lists, so every later lookup simply finds nothing.
     */
    private void initializeWorkflows() {
		ModelElement workflows= getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		if (workflows != null)
			fWorkflows= WorkflowManager.readWorkflows(workflows);
		else
			fWorkflows= Collections.emptyList();
		ModelElement workflowBindings= getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
		if (workflowBindings != null)
			fBindings= WorkflowBindingManager.readWorkflowBindings(workflowBindings);
		else
			fBindings= Collections.emptyList();
    }

    /**
     * Resolves a state id for a category or type: category id, then the first binding for that
     * category, then the workflow with the bound id, then the state with that id.
     */
    private WFState getState(ModeledElement typeOrCategory, String stateId)
    {
        if (fWorkflows == null)
            initializeWorkflows();
        // A Type contributes its own category's identifier, so types and their category share one
        // workflow.
        String categoryId= null;
        if (typeOrCategory instanceof TypeCategory)
            categoryId= ((TypeCategory)typeOrCategory).getIdentifier();
        else if (typeOrCategory instanceof Type)
            categoryId= findCategory(((Type)typeOrCategory)).getIdentifier();
        String workflowId= null;
        // Only the first binding for the category counts; with no binding workflowId stays null
        // and no workflow identifier can equal it.
        for (WorkflowBinding b : fBindings)
        {
            if (b.getCategoryId().equals(categoryId))
            {
                workflowId= b.getWorkflowId();
                break;
            }
        }
        // Example: category "c" bound to workflow "w" that has a state "s1" returns that WFState
        // for stateId "s1"; any failed step returns null.
        for (WFWorkflow w : fWorkflows)
        {
            if (w.getIdentifier().equals(workflowId))
            {
                for (WFState s : w.getStates())
                {
                    if (s.getId().equals(stateId))
                    {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds and caches the non-internal built-in attributes, from the repository for a process
     * area or from the static descriptors for a process definition; any other process item throws.
     */
    private List<WIAttribute> getBuiltInAttributes() 
    {
        if (fBuiltInAttributes == null)
        {
            // Which branch runs depends only on the kind of process item behind the aspect's
            // working copy.
            final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
            final List<IAttribute> attributes = new ArrayList<>();
            if (processItem instanceof IProcessArea)
            {
                try {
                    // The fetch runs forked and cancelable under the workbench window's progress;
                    // run returns only after the runnable ends, so attributes is filled before the
                    // loop below reads it.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
    
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
                        {
                            IProcessArea processArea = (IProcessArea) processItem;
                            ITeamRepository teamRepository = (ITeamRepository) processItem.getOrigin();
                            IWorkItemClient workitemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
                            try {
                                // The handles are resolved with the small profile through the
                                // permission-aware call before being added to the shared list.
                                List<IAttributeHandle> builtInAttributes= workitemClient.findBuiltInAttributes(processArea.getProjectArea(), monitor);
                                attributes.addAll(workitemClient.getAuditableCommon().resolveAuditablesPermissionAware(builtInAttributes, IAttribute.SMALL_PROFILE, monitor));
                            } catch (TeamRepositoryException e) {
                                // Repository errors are logged inside the runnable, so run returns
                                // normally and whatever was fetched so far is cached below.
                                WorkItemIDEUIPlugin.getDefault().log(Messages.RequiredPropertiesEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
                            }
                        }
                    });
                } catch (InvocationTargetException e) {
                    // Failure of the runnable itself returns an empty list without caching it, so
                    // the next call tries the fetch again.
                    WorkItemIDEUIPlugin.getDefault().log(Messages.RequiredPropertiesEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
                    return Collections.emptyList();                 
                } catch (InterruptedException e) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.RequiredPropertiesEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
                    return Collections.emptyList();                 
                }
                // Set only after a normal return from run, which is what makes the result cached.
                fBuiltInAttributes= new ArrayList<>();
                for (IAttribute a : attributes)
                {
                    // Internal attributes are never offered in the dialog or used for names.
                    if (a.isInternal())
                        continue;
                    Identifier<IAttribute> ident= WorkItemAttributes.getPropertyIdentifier(a.getIdentifier());
                    fBuiltInAttributes.add(new WIAttribute(ident.getStringIdentifier(), a.getDisplayName()));
                }
            }
            else if (processItem instanceof IProcessDefinition)
            {
                // Attributes from the static attribute descriptors
                fBuiltInAttributes= new ArrayList<>();
                // No repository access is needed here; the static descriptors give the same id
                // conversion and display names.
                for (AttributeDescriptor desc : AttributeIdentifiers.ATTRIBUTE_DESCRIPTORS)
                {
                    if (!desc.isInternal())
                    {
                        Identifier<IAttribute> ident= WorkItemAttributes.getPropertyIdentifier(desc.getIdentifier());
                        fBuiltInAttributes.add(new WIAttribute(ident.getStringIdentifier(), desc.getDisplayName()));
                    }
                }
            }
            else
            {
                // Calling this, or getAttributeName and editProperty that use it, for another kind
                // of process item fails with this exception.
                throw new UnsupportedOperationException(Messages.RequiredPropertiesEditor_NEITHER_AREA_NOR_DEFINITION);
            }
        }

        return fBuiltInAttributes;
    }

    /**
     * Looks up a display name: built-in attributes first, then the custom attributes of every
     * category, falling back to the id itself when nothing matches.
     */
    private String getAttributeName(String attributeId) {
        for (WIAttribute attribute : getBuiltInAttributes())
        {
            if (attribute.getId().equals(attributeId))
                return attribute.getName();
        }
        for (TypeCategory cat : fCategories)
        {
            for (CustomAttribute c : cat.getCustomAttributes())
            {
                if (c.getId().equals(attributeId))
                    return c.getName();
            }
        }
        // An unknown id is shown as-is, so stored attributes that no longer exist still appear in
        // the tree.
        return attributeId;
    }

    /**
     * Writes each property as a child of the memento: workflow properties under
     * "workflowProperties" with their state, optional resolution and type or category, others
     * under "properties".
     */
    @Override
    public boolean saveState(IMemento memento)
    {
        // Returns false when nothing is stored.
        if(fRequiredProperties.size() == 0) 
            return false;
        // Properties are written in list order, which is the order restoreState later reads them.
        for (WIProperty prop : fRequiredProperties) {
            if (prop instanceof RequiredWorkflowProperty)
            {
                // Workflow properties with no attributes left after editing are dropped from the
                // memento.
                if (prop.getAttributes().isEmpty())
                    continue;
                IMemento properties= memento.createChild("workflowProperties"); //$NON-NLS-1$
                
                // restoreState needs the state id to find the state again and skips entries
                // without it.
                properties.putString("stateId", ((RequiredWorkflowProperty)prop).getState().getId());
                if (prop instanceof RequiredWorkflowResolutionProperty)
                	properties.putString("resolutionId", ((RequiredWorkflowResolutionProperty)prop).getResolution().getId());
                if (prop.getTypeOrCategory() instanceof TypeCategory)
                    properties.putString("workItemTypeCategory", prop.getTypeOrCategory().getIdentifier());
                else if (prop.getTypeOrCategory() instanceof Type)
                    properties.putString("workItemType", prop.getTypeOrCategory().getIdentifier());
                else
                    continue;
                for (WIAttribute a : prop.getAttributes())
                {
                    IMemento attr= properties.createChild("property"); //$NON-NLS-1$
                    attr.putString("id", a.getId());
                }
            }
            else
            {
                // Plain properties are written even when empty; the root property gets a child
                // with no type key only when it has attributes, matching how restoreState
                // recognises it.
                IMemento properties= memento.createChild("properties"); //$NON-NLS-1$
                if (prop.getTypeOrCategory() instanceof TypeCategory)
                    properties.putString("workItemTypeCategory", prop.getTypeOrCategory().getIdentifier());
                else if (prop.getTypeOrCategory() instanceof Type)
                    properties.putString("workItemType", prop.getTypeOrCategory().getIdentifier());
                else if (fRootProperty == null || fRootProperty.getAttributes().isEmpty())
                    continue;
                // One "property" child per attribute, holding only its id; names are recomputed by
                // getAttributeName on restore.
                for (WIAttribute a : prop.getAttributes())
                {
                    IMemento attr= properties.createChild("property"); //$NON-NLS-1$
                    attr.putString("id", a.getId());
                }
            }
        }
        // Returns true whenever the list was non-empty, even if every entry was skipped.
        return true;
    }

    /**
     * Builds a two-column grid: the tree on the left and the Edit button on the right, and wires
     * label, content, menu and selection handling before setting the input.
     */
    @Override
    public void createControl(Composite parent, FormToolkit toolkit) 
    {
        // Two columns hold the tree and the Edit button side by side.
        GridLayout layout= new GridLayout(2, false);
        layout.marginWidth= 0;
        layout.marginHeight= 0;
        parent.setLayout(layout);
        // Multi-selection is allowed, but editing is only offered when exactly one element is
        // selected.
        Tree t= new Tree(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        t.setHeaderVisible(true);
        TreeColumn c= new TreeColumn(t, SWT.NONE);
        c.setWidth(250);
        c.setResizable(true);
        c.setText(Messages.RequiredPropertiesEditor_CATEGORY_OR_TYPE_LABEL);
        c= new TreeColumn(t, SWT.NONE);
        c.setWidth(200);
        c.setResizable(true);
        c.setText(Messages.RequiredPropertiesEditor_ATTRIBUTES_LABEL);
        fPropertiesViewer= new TreeViewer(t);
        // Column 0 shows the element's name and icon, and column 1 shows the summary of its
        // required attributes.
        fPropertiesViewer.setColumnProperties(new String[] { Messages.RequiredPropertiesEditor_PROPERTY, Messages.RequiredPropertiesEditor_ATTRIBUTES });
        // Chooses text and image per element kind for column 0 and builds the attribute summary
        // for column 1.
        fPropertiesViewer.setLabelProvider(new CellLabelProvider() {

            public void update(ViewerCell cell) {
                Object element= cell.getElement();
                // Type rows show the type's icon when it has one; the image is cleared otherwise
                // so a reused row does not keep a stale icon.
                if (cell.getColumnIndex() == 0 && element instanceof Type)
                {
                    if (((Type)element).getIcon() != null)
                    {
                        cell.setImage(getImage(element, ((Type)element).getIcon()));
                    }
                    else
                    {
                        cell.setImage((Image) null);
                    }
                    cell.setText(((Type)element).getName());
                }
                else if (cell.getColumnIndex() == 0 && element instanceof TypeCategory)
                {
                    cell.setText(((TypeCategory)element).getIdentifier());
                    cell.setImage(JazzResources.getImage(fResourceManager, ImagePool.TYPE_CATEGORY, null));
                }
                else if (cell.getColumnIndex() == 0 && element instanceof TypeState)
                {
                    TypeState state= (TypeState)element;
                    cell.setText(state.getState().getName());
                    if (state.getState().getIcon() != null)
                    {
                        cell.setImage(getImage(element, state.getState().getIcon()));
                    }
                    else
                    {
                        cell.setImage(null);
                    }
                }
                else if (cell.getColumnIndex() == 0 && element instanceof TypeResolution)
                {
                	TypeResolution resolution = (TypeResolution) element;
                	cell.setText(resolution.getResolution().getName());
                    if (resolution.getResolution().getIcon() != null)
                    {
                        cell.setImage(getImage(element, resolution.getResolution().getIcon()));
                    }
                    else
                    {
                        cell.setImage(null);
                    }
                }
                else if (cell.getColumnIndex() == 1)
                {
                    String attributes= getAttributes((ModeledElement)element);
                    cell.setText(attributes);
                    // Rows with their own non-empty property use default colours in both columns;
                    // all other rows are drawn in the mid-shadow colour so elements without own
                    // requirements stand out.
                    if (fPropertyTypeMap.get(element) != null && !fPropertyTypeMap.get(element).getAttributes().isEmpty())
                    {
                        cell.setForeground(null);
                        cell.getViewerRow().setForeground(0, null);
                    }
                    else
                    {
                        cell.setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
                        cell.getViewerRow().setForeground(0, WorkItemIDEUIPlugin.getDefault().getMidShadow());
                    }
                }
            }

            // Collects the element's own required attributes and those inherited from
            // its category, the corresponding states and resolutions, and the root
			private String getAttributes(ModeledElement element) {
                // Own attributes and inherited ones are gathered into sets, so an attribute
                // reached through several parents is listed once.
                Set<WIAttribute> attributes= new HashSet<>();
                Set<WIAttribute> inheritedAttributes= new HashSet<>();
                // A category inherits only from the root property.
                if (element instanceof TypeCategory)
                {
                    WIProperty prop= fPropertyTypeMap.get(element);
                    if (prop != null)
                        attributes.addAll(prop.getAttributes());
                    if (fRootProperty != null)
                        inheritedAttributes.addAll(fRootProperty.getAttributes());
                }
                else if (element instanceof Type)
                {
                    WIProperty prop= fPropertyTypeMap.get(element);
                    if (prop != null)
                        attributes.addAll(prop.getAttributes());
                    // A type inherits from its category and from the root.
                    ModeledElement parentElement= findCategory((Type)element);
                    WIProperty parent= fPropertyTypeMap.get(parentElement);
                    if (parent != null)
                        inheritedAttributes.addAll(parent.getAttributes());
                    if (fRootProperty != null)
                        inheritedAttributes.addAll(fRootProperty.getAttributes());
                }
                else if (element instanceof TypeState)
                {
                	TypeState typeState= (TypeState)element;
                	WIProperty prop= fPropertyTypeMap.get(element);
                	if (prop != null)
                		attributes.addAll(prop.getAttributes());
                	TypeCategory cat = null;
                	if (typeState.getType() instanceof TypeCategory)
                	{
                		cat = (TypeCategory)typeState.getType();
                	}                		
                	else
                	{
                		cat = findCategory((Type)typeState.getType());
                	}
                	if (typeState.getType() instanceof Type)
                	{
                		// For a state under a type this lookup returns the state itself when it is
                		// the cached instance, so the check avoids counting its own attributes as
                		// inherited.
                		ModeledElement parentElement= findOrCreateTypeState(typeState.getType(), typeState.getState());
                		if (parentElement != typeState)
                		{
                			WIProperty parent= fPropertyTypeMap.get(parentElement);
                			if (parent != null)
                				inheritedAttributes.addAll(parent.getAttributes());
                		}
                		WIProperty parent= fPropertyTypeMap.get(typeState.getType());
                		if (parent != null)
                			inheritedAttributes.addAll(parent.getAttributes());
                	}
                	if (cat != null)
                	{
                		// Creating or fetching the category-level TypeState for the same state
                		// lets a type's state inherit what was required for that state on the
                		// whole category.
                		ModeledElement parentElement= findOrCreateTypeState(cat, typeState.getState());
                		if (parentElement != typeState)
                		{
	                		WIProperty parent= fPropertyTypeMap.get(parentElement);
	                		if (parent != null)
	                			inheritedAttributes.addAll(parent.getAttributes());
                		}
                		// Here cat is never null, so this always reads the category's own
                		// property.
                		WIProperty parent= fPropertyTypeMap.get(cat != null ? cat : typeState.getType());
                		if (parent != null)
                			inheritedAttributes.addAll(parent.getAttributes());
                	}
                    if (fRootProperty != null)
                        inheritedAttributes.addAll(fRootProperty.getAttributes());
                }
                else if (element instanceof TypeResolution)
                {
                	TypeResolution typeResolution= (TypeResolution)element;
                	WIProperty prop= fPropertyTypeMap.get(typeResolution);
                	if (prop != null)
                		attributes.addAll(prop.getAttributes());
                	// A resolution inherits from its own state first; for a resolution under a
                	// type, the type's own property is not added here.
                	TypeState tState = (TypeState)typeResolution.getTypeState();
                	WIProperty parent= fPropertyTypeMap.get(tState);	// state required properties
                	if (parent != null)
                		inheritedAttributes.addAll(parent.getAttributes());
                	
            		TypeCategory cat = null;
                	if (tState.getType() instanceof Type)
                	{
                		cat = findCategory((Type)tState.getType());
                		// Finds the category-level TypeState for the same state so its
                		// requirements count as inherited.
                		ModeledElement parentElement= findOrCreateTypeState(cat, tState.getState());
                		parent = fPropertyTypeMap.get(parentElement);	// category+state required properties
                		if (parent != null)
                			inheritedAttributes.addAll(parent.getAttributes());
                		// Also creates the matching category-level TypeResolution on demand, so
                		// resolution requirements set on the category reach each type's
                		// resolution.
                		TypeResolution catRes = findOrCreateTypeResolution(typeResolution.getTargetState(), (TypeState)parentElement, typeResolution.getResolution());
                		if (fPropertyTypeMap.get(catRes) != null)
                		    inheritedAttributes.addAll(fPropertyTypeMap.get(catRes).getAttributes()); // category+state+resolution required properties
                	}
                	// Category requirements apply whether the state belongs to a type of the
                	// category or to the category itself.
                	if (cat != null || tState.getType() instanceof TypeCategory)
                	{
	                	parent= fPropertyTypeMap.get(cat != null ? cat : tState.getType());	// category required properties
                        if (parent != null)
	                        inheritedAttributes.addAll(parent.getAttributes());                	}
                    if (fRootProperty != null)
                        inheritedAttributes.addAll(fRootProperty.getAttributes());                	
                }
                // Example: own {Priority}, category {Severity}, root {Summary} gives "Priority"
                // bound with the sorted list "Severity", "Summary" through the inherited-list
                // message.
                String result = ""; //$NON-NLS-1$
                List<WIAttribute> atts= new ArrayList<>(attributes);
                Collections.sort(atts, new Comparator<WIAttribute>() {

                    public int compare(WIAttribute o1, WIAttribute o2) {
                        // Any pair with a null name is ordered as if the first element were
                        // smaller; other names are compared with the locale-aware Collator.
                        if (o1.getName() == null || o2.getName() == null)
                            return -1;
                        return Collator.getInstance().compare(o1.getName(), o2.getName());
                    }
                });
                // An element with no own attributes shows the "none" message as its own part.
                if (atts.isEmpty())
                    result= Messages.RequiredPropertiesEditor_NONE;
                else
                    result= AspectEditorUtil.attributeListAsString(atts);
                // Without inherited attributes the own list or "none" is the whole text.
                if (!inheritedAttributes.isEmpty())
                {
                    String inheritedResult= ""; //$NON-NLS-1$
                    List<WIAttribute> inherited= new ArrayList<>(inheritedAttributes);
                    Collections.sort(inherited, new Comparator<WIAttribute>() {
    
                        public int compare(WIAttribute o1, WIAttribute o2) {
                            if (o1.getName() == null || o2.getName() == null)
                                return -1;
                            return Collator.getInstance().compare(o1.getName(), o2.getName());
                        }
                    });
                    inheritedResult= AspectEditorUtil.attributeListAsString(inherited);
                    // The message takes the own part as first argument and the inherited list as
                    // second.
                    result= NLS.bind(Messages.RequiredPropertiesEditor_LIST_INHERITED, result, new Object[] { inheritedResult });
                }

                return result;
            }

            private Image getImage(final Object element, String icon) 
            {
                // The runnable given to AspectEditorUtil fires a label change for this element, so
                // the viewer redraws that row when it is called.
                return AspectEditorUtil.getImage(getAspect().getProcessContainerWorkingCopy(), icon, fResourceManager, new Runnable() {

                    public void run() 
                    {
                        fireChanged(element);
                    }

                });
            }

            private void fireChanged(Object element)
            {
                // Sent with this label provider as source, limited to the one element.
                fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
            }
        });
        // Categories are the roots; a category lists its states and then its types, a type lists
        // its states, and a state lists its resolutions.
        fPropertiesViewer.setContentProvider(new ITreeContentProvider() {

            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof TypeCategory)
                {
                    List types= new ArrayList();
                    types.addAll(((TypeCategory)parentElement).getTypes());
                    // States are inserted at index 0, ahead of the types already in the list, so
                    // they are shown first.
                    types.addAll(0, findTypeStates((TypeCategory)parentElement)); // States come before types
                    return types.toArray();
                }
                else if (parentElement instanceof TypeCategory.Type)
                {
                	// findTypeStates never returns null, so the check is only a guard; an empty
                	// list yields no children.
                	List<TypeState> list = findTypeStates((Type)parentElement);
                	if (list != null)
                		return list.toArray();
                }
                else if (parentElement instanceof TypeState)
                {
                	List<TypeResolution> resolutions = findTypeResolutions((TypeState)parentElement);
                	if (resolutions != null)
                		return resolutions.toArray();
                }
                return new Object[0];
            }

            // Only types report a parent, so the viewer can locate a type under its category;
            // states and resolutions return null.
            public Object getParent(Object element) {
                if (element instanceof Type)
                    return findCategory((Type)element);
                return null;
            }

            // Calling getChildren here may create and cache TypeStates and TypeResolutions as a
            // side effect.
            public boolean hasChildren(Object element) {
                if (getChildren(element).length > 0)
                    return true;
                return false;
            }

            // Reads the field directly; the input given to setInput is not used.
            public Object[] getElements(Object inputElement) {
                if (fCategories != null)
                    return fCategories.toArray();
                return new Object[0];
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
            
        });
        // Opening a row, for example by double-click, edits the first selected element.
        fPropertiesViewer.addOpenListener(new IOpenListener(){
            public void open(OpenEvent event) {
                editProperty((IStructuredSelection)event.getSelection());
            }
        });
        MenuManager menuMgr= new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied before each showing, so the listener below rebuilds it for the
        // current selection.
        menuMgr.setRemoveAllWhenShown(true);
        final IAction edit= new Action(Messages.RequiredPropertiesEditor_EDIT) {
            public void run() {
                editProperty((IStructuredSelection)fPropertiesViewer.getSelection());
            }
        };
        menuMgr.addMenuListener(new IMenuListener(){
            public void menuAboutToShow(IMenuManager manager) {
                // Edit is offered only for a single selection; the "additions" separator is always
                // added so contributions have a place.
                if (fPropertiesViewer != null && ((IStructuredSelection)fPropertiesViewer.getSelection()).size() == 1)
                    manager.add(edit);
                manager.add(new Separator("additions")); //$NON-NLS-1$
            }
        });
        Menu menu= menuMgr.createContextMenu(fPropertiesViewer.getControl());
        fPropertiesViewer.getControl().setMenu(menu);
        
        final Button editButton = toolkit.createButton(parent, Messages.RequiredPropertiesEditor_EDIT, SWT.FLAT);
        GridData data= new GridData(SWT.CENTER, SWT.TOP, false, false);
        // Indenting by the header height lines the button up with the first tree row.
        data.verticalIndent = fPropertiesViewer.getTree().getHeaderHeight();
        editButton.setLayoutData(data);
        editButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                editProperty((IStructuredSelection)fPropertiesViewer.getSelection());
            }
        });
        // Starts disabled because nothing is selected yet; the listener below enables it for
        // exactly one selected element.
        editButton.setEnabled(false);
        fPropertiesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // The dispose check prevents touching the button once it is gone.
                if (!editButton.isDisposed())
                    editButton.setEnabled(((IStructuredSelection)fPropertiesViewer.getSelection()).size() == 1);
            }
        });
        
        // Setting the input triggers the first getElements call and so the first draw of the tree.
        fPropertiesViewer.setInput(fCategories);
    }

    /**
     * Returns the TypeResolution whose resolution id matches, or null; the search covers only the
     * resolutions of the action that leads into this state.
     */
    private TypeResolution findTypeResolution(TypeState typeState, String resolutionId) 
    {
		List<TypeResolution> typeResolutions = findTypeResolutions(typeState);
		for (TypeResolution resolution : typeResolutions)
		{
			if (resolution.getResolution().getId().equals(resolutionId))
				return resolution;
		}
		return null;
	}

	/**
	 * Scans the actions of all loaded workflows in order and stops at the first action whose
	 * target state equals the TypeState's state; that action's resolutions become cached
	 * TypeResolutions.
	 */
	protected List<TypeResolution> findTypeResolutions(TypeState typeState) 
	{
		if (fWorkflows == null)
            initializeWorkflows();
        List<TypeResolution> result= new ArrayList<>();
        for (WFWorkflow w : fWorkflows)
        {
        	for (WFAction action : w.getActions())
        	{
        		// Uses equals on the WFState, so the first matching action wins even if other
        		// actions lead to the same state.
        		if (action.getTargetState().equals(typeState.getState()))
        		{
        			for (WFResolution resolution : action.getResolutions())
        			{
        				result.add(findOrCreateTypeResolution(action.getTargetState(), typeState, resolution));
        			}
        			// Returning inside the loop means only one action's resolutions are listed,
        			// even when it has none.
        			return result;
        		}
        	}
        }
        // No action leads into this state, so it has no resolution children.
        return Collections.emptyList();
	}

	/**
	 * Finds the category whose type list contains this type, or null when none does.
	 */
	private TypeCategory findCategory(Type type)
    {
        for (TypeCategory c : fCategories)
        {
            if (c.getTypes().contains(type))
                return c;
        }
        return null;
    }

    /**
     * Lists the states of the workflow bound to the element's category, wrapping each in its
     * cached TypeState, so a category and each of its types get separate TypeStates for the same
     * state.
     */
    private List<TypeState> findTypeStates(ModeledElement typeOrCategory)
    {
        if (fWorkflows == null)
            initializeWorkflows();
        String categoryId= null;
        if (typeOrCategory instanceof TypeCategory)
            categoryId= ((TypeCategory)typeOrCategory).getIdentifier();
        else if (typeOrCategory instanceof Type)
            categoryId= findCategory((Type)typeOrCategory).getIdentifier();
        String workflowId= null;
        for (WorkflowBinding b : fBindings)
        {
            if (b.getCategoryId().equals(categoryId))
            {
                workflowId= b.getWorkflowId();
                break;
            }
        }
        for (WFWorkflow w : fWorkflows)
        {
            if (w.getIdentifier().equals(workflowId))
            {
                List<TypeState> result= new ArrayList<>();
                for (WFState s : w.getStates())
                {
                    // Reusing cached TypeStates keeps tree elements identical across refreshes,
                    // which fPropertyTypeMap and the identity checks rely on.
                    TypeState ts= findOrCreateTypeState(typeOrCategory, s);
                    result.add(ts);
                }
                return result;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Opens the edit dialog for the first selected element, gathers the attributes it inherits
     * through the same chain the labels use, and on OK stores the chosen attributes as its own.
     */
    private void editProperty(IStructuredSelection selection)
    {
        // Callers pass the viewer selection; with several selected only the first is edited.
        ModeledElement element= (ModeledElement)selection.getFirstElement();
        ModeledElement el = element;
        List<WIAttribute> inheritedAttrs= new ArrayList<>();
        // For states and resolutions, el becomes their type or category, which then decides the
        // category and parent lookups below.
        if (element instanceof TypeState)
        {
            el = ((TypeState)element).getType();
            if (fPropertyTypeMap.get(el) != null)
                inheritedAttrs.addAll(fPropertyTypeMap.get(el).getAttributes());
        }
        else if (element instanceof TypeResolution)
        {
        	TypeState tState = (TypeState)((TypeResolution)element).getTypeState();
        	el = tState.getType();
            if (fPropertyTypeMap.get(tState) != null)
                inheritedAttrs.addAll(fPropertyTypeMap.get(tState).getAttributes());
            if (fPropertyTypeMap.get(el) != null)
                inheritedAttrs.addAll(fPropertyTypeMap.get(el).getAttributes());
        }
        
        TypeCategory.Type type = null;
        TypeCategory category;
        if (el instanceof TypeCategory )
        {
            category = (TypeCategory)el;
        }
        else
        {
            // Anything that is not a category is treated as a type here.
            type = (Type)el;
            category= findCategory(type);
            if (fPropertyTypeMap.get(category) != null)
                inheritedAttrs.addAll(fPropertyTypeMap.get(category).getAttributes());
            if (element instanceof TypeState)
            {
            	// A type's state also inherits from the same state on its category, unless that is
            	// the element itself.
            	TypeState state = findOrCreateTypeState(category, ((TypeState)element).getState());
            	if (state != element && fPropertyTypeMap.get(state) != null)
            		inheritedAttrs.addAll(fPropertyTypeMap.get(state).getAttributes());
            }
            if (element instanceof TypeResolution)
            {
            	TypeResolution res = (TypeResolution)element;
            	TypeState state = findOrCreateTypeState(category, res.getTargetState());
            	// Likewise a type's resolution inherits from the matching resolution on the
            	// category's same state.
            	res = findOrCreateTypeResolution(res.getTargetState(), state, res.getResolution());
            	if (res != element && fPropertyTypeMap.get(res) != null)
            		inheritedAttrs.addAll(fPropertyTypeMap.get(res).getAttributes());
            }
        }
        // property is null when the element has never had requirements set.
        WIProperty property= fPropertyTypeMap.get(element);
        WIProperty parentProperty= null;
        if (type != null)
            parentProperty= fPropertyTypeMap.get(category);
        if (parentProperty != null)
            inheritedAttrs.addAll(parentProperty.getAttributes());

        // The dialog receives the category, the current property, the inherited list, the root
        // property and all built-in attributes; getBuiltInAttributes may trigger the repository
        // fetch here.
        EditPropertyDialog d= new EditPropertyDialog(Display.getCurrent().getActiveShell(), NLS.bind(Messages.RequiredPropertiesEditor_EDIT_PROPERTY, element.getName()), Messages.RequiredPropertiesEditor_SELECT_PROPERTIES, category, property, inheritedAttrs, fRootProperty, getBuiltInAttributes(), fResourceManager);
        
        if (d.open() == Window.OK)
        {
            Collection<WIAttribute> selectedAttributes= d.getSelectedAttributes();
            // Nothing is stored when there was nothing before and nothing is chosen now, so no
            // empty property is created.
            if ((property == null || property.getAttributes().isEmpty()) && selectedAttributes.isEmpty())
                return;
            // Equal sets in any order, such as {A, B} and {B, A}, count as unchanged and leave the
            // editor clean.
            if (property != null && property.getAttributes().containsAll(selectedAttributes) && selectedAttributes.containsAll(property.getAttributes()))
                return;
            // A new property gets the subclass that matches the element, so saveState writes it
            // under the right memento child.
            if (property == null)
            {
                if (element instanceof TypeResolution)
                	property = new RequiredWorkflowResolutionProperty((TypeResolution)element);
                else if (element instanceof TypeState)
                	property = new RequiredWorkflowProperty((TypeState)element);
                else
	                property = new WIProperty(element);
	            fRequiredProperties.add(property);
	            fPropertyTypeMap.put(element, property);
            }
            // The attribute collection is replaced in place, so the map and list entries stay
            // valid.
            property.getAttributes().clear();
            property.getAttributes().addAll(selectedAttributes);
            setDirty();
            fPropertiesViewer.refresh();
        }
    }

    /**
     * Frees the images held by the local resource manager; the null check and reset make a second
     * call harmless.
     */
    @Override
    public void dispose()
    {
        if(fResourceManager != null){
            fResourceManager.dispose();
            fResourceManager= null;
        }
    }

    /**
     * Reads the work item type categories from the site's configuration data; restoreState and the
     * tree both depend on this list.
     */
    private void readCategories()
    {
        ModelElement typeElement= getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
        fCategories = TypeManager.readTypeCategories(typeElement);
    }

    /**
     * readCategories runs after super.init, reading through getSite(), so categories exist before
     * restoreState and createControl use them.
     */
    @Override
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect)
    {
        super.init(site, inputAspect);
        readCategories();
    }
}
