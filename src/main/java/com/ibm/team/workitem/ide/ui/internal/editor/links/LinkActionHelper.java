/*
 * Fills context menus for a work item's links. addEmptySelectionActions offers an add-or-set
 * action for each writeable link type that the filter lets through, with separators between link
 * types, and then actions for the CALM link types grouped by protocol. addEndpointActions serves a
 * non-empty selection with open, add, delete and, for a work item reference, a work-item-template
 * action. The filter is fixed at construction, falls back to DefaultLinkActionFilter, and applies
 * only to the empty-selection menu. Labels use "set" wording for single-valued end points and
 * "add" wording otherwise.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.ILinkTypeFilter;
import com.ibm.team.workitem.common.internal.util.ProcessNatureSupport;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputProvider;
import com.ibm.team.workitem.rcp.ui.internal.actions.CreateWorkItemTemplateAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;

public class LinkActionHelper {

    private final WorkItemEditorInputProvider fEditorInput;

    /**
     * Never null after construction, because the two-argument constructor substitutes the default
     * filter.
     */
    private ILinkTypeFilter fLinkActionFilter;
    
    public LinkActionHelper(WorkItemEditorInputProvider editorInput) {
        this(editorInput, null);
    }
    
    public LinkActionHelper(WorkItemEditorInputProvider editorInput, ILinkTypeFilter filter) {
        super();
        fEditorInput= editorInput;
        // The default filter reads the editor input as it is at construction time, so later
        // changes in the process nature are not picked up.
        fLinkActionFilter = filter != null ? filter : new DefaultLinkActionFilter(fEditorInput.getInput());
    }
        
    /*
     * Create actions for link types to create links when nothing is selected.
     */
    public void addEmptySelectionActions(IWorkbenchPage page, IMenuManager manager) {
        // Holds the link type of the previous added action, so a separator goes between groups of
        // different link types and never before the first one.
        ILinkType lastType= null;
        // Records the end points already offered, so that the second end of a symmetric link type
        // can be skipped.
        List<IEndPointDescriptor> descriptors= new ArrayList<IEndPointDescriptor>();
        for (IEndPointDescriptor descriptor : Utils.getSortedWriteableDescriptors()) {
            ILinkType linkType= descriptor.getLinkType();
            if (fLinkActionFilter.filters(linkType))
                continue;
            // For the schedule predecessor link type, the "successor" end is never offered from
            // this menu.
            if ("com.ibm.team.workitem.linktype.schedulePredecessor".equals(linkType.getLinkTypeId()) 
            		&& "successor".equals(descriptor.getId()))
            	continue;
            IEndPointDescriptor target= linkType.getTargetEndPointDescriptor();
            IEndPointDescriptor source= linkType.getSourceEndPointDescriptor();
            // If both ends of a symmetric type appear in the sorted list, the first enabled end
            // gets an action and the second is skipped, because it matches target or source.
            if (WorkItemLinkTypes.isSymmetric(linkType) && (descriptors.contains(target) || descriptors.contains(source)))
                continue;
            String operation= getEmptySelectionOperationLabel(descriptor);
            AddLinkAction add= new AddLinkAction(page, fEditorInput, descriptor, operation);
            // A disabled action is neither shown nor recorded, so when one end of a symmetric type
            // is disabled, the other end can still be offered.
            if (add.isEnabled()) {
                descriptors.add(descriptor);
                if (lastType != null && lastType != linkType)
                	manager.add(new Separator());
                lastType= linkType;
                manager.add(add);
            }
        }
        
        // Separates the built-in link actions from the CALM link actions that follow.
        manager.add(new Separator());
        
        // The result is a HashMap, so the order of the protocol groups in the menu is not fixed.
        Map<String, List<CALMLinkTypeInformation>> linkTypeMap= getAllLinkTypeInformationsByProtocol();
        for (String curProtocol : linkTypeMap.keySet()) {
            boolean hasAdded= false;
            List<CALMLinkTypeInformation> curLinkTypes= linkTypeMap.get(curProtocol);
            if (curLinkTypes != null) {
                for (CALMLinkTypeInformation curType : curLinkTypes) {
                    // Only CALM types that pass the filter and have a picker for the target are
                    // added. Unlike the loop above, these actions are added without an isEnabled
                    // check.
                    if (!fLinkActionFilter.filters(curType.getItemLinkType())
                        && curType.hasPickerServiceDescriptionForTarget()) {
                    	IEndPointDescriptor curEndPoint= curType.getItemLinkType().getTargetEndPointDescriptor();
                        manager.add(
                                new AddLinkAction(page, fEditorInput, curEndPoint, getEmptySelectionOperationLabel(curEndPoint))
                        );                        
                        hasAdded= true;
                    }
                }
                // A separator follows only a protocol group that contributed at least one action,
                // so a protocol with no usable types leaves no extra separator.
                if (hasAdded) {
                    manager.add(new Separator());
                }
            }
        }
        
        // The MB_ADDITIONS group marker gives other contributions a place at the end of the menu.
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    /**
     * Returns a descriptor only when exactly one element is selected and it is an end point
     * descriptor, such as a link-type header. A reference row or a two-element selection gives
     * null.
     */
    public static IEndPointDescriptor findLinkTypeType(ISelection selection) {
        
        if (selection.isEmpty()) {
            return null;
        }
        if (!(selection instanceof IStructuredSelection)) {
            return null;
        }
        
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        if (structuredSelection.size() != 1) {
            return null;
        }
        Object element = structuredSelection.getFirstElement();
        if (element instanceof IEndPointDescriptor)
            return (IEndPointDescriptor) element;
        
        return null;
    }

    /**
     * linkType may be null, for example from findLinkTypeType, and then no add action is offered.
     */
    public void addEndpointActions(IWorkbenchPage page, IMenuManager manager, IEndPointDescriptor linkType,
            IInputSelectionProvider inputProvider) {
        
        ISelection selection= inputProvider.getSelection();
        if (selection.isEmpty() || !(selection instanceof IStructuredSelection))
            return;

        IAction open= new OpenLinkAction(inputProvider);
        if (open.isEnabled())
        	manager.add(open);
        // This separator is added even when the open action was left out.
        manager.add(new Separator());
        
      if (linkType != null) {    		
          IAction add = null;
          add = new AddLinkAction(page, fEditorInput, linkType, NLS.bind(Messages.LinkHelper_OPERATION_LABEL_ELLIPSIS, getLinkTypeLabel(linkType), new Object[0]));
          if (add.isEnabled())
    	     manager.add(add);
      }

        // DeleteLinkAction computes its own enabled state from the same selection provider.
        final IAction delete = new DeleteLinkAction(inputProvider, fEditorInput);
        if (delete.isEnabled()) {
        	manager.add(delete);
        }	
        
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));    
		// Only the first selected element is examined; the template action appears when it is an
		// item reference pointing at a work item.
		Object firstElem = ((IStructuredSelection) selection).getFirstElement();
		if(firstElem instanceof IReference && ((IReference) firstElem).isItemReference() && ((IItemReference) firstElem).getReferencedItem() instanceof IWorkItemHandle){
		CreateWorkItemTemplateAction action = new CreateWorkItemTemplateAction();
		action.setSelection(inputProvider.getSelection());   
		manager.add(action);
		}
    }

    /**
     * Short verb for an end point: the "set" message for single-valued ends, the "add" message
     * otherwise.
     */
    public static String getLinkTypeLabel(IEndPointDescriptor linkType) {
        if (linkType.isSingleValued()) {
			return Messages.LinkHelper_SET;
		} else {
			return Messages.LinkHelper_ADD;
		}
    }
    
    /**
     * Binds the end point's display name into the set or add operation message, following the same
     * single-valued rule as getLinkTypeLabel.
     */
    private static String getEmptySelectionOperationLabel(IEndPointDescriptor linkType) {
        if (linkType.isSingleValued()) {
            return NLS.bind(Messages.LinkHelper_SET_OPERATION, linkType.getDisplayName(), new Object[0]);
        } else {
            return NLS.bind(Messages.LinkHelper_ADD_OPERATION, linkType.getDisplayName(), new Object[0]);
        }
    }

    /**
     * Hides the schedule predecessor link type when the resolved input's process nature asks for
     * predecessor links to be hidden. With a null or unresolved input the set stays empty and the
     * filter hides nothing.
     */
    private static class DefaultLinkActionFilter implements ILinkTypeFilter {
        private final Set<String> fFilteredTypes= new HashSet<String>();
        
        public DefaultLinkActionFilter(WorkItemEditorInput input) {
            super();
        
            if (input != null && input.isResolved()) {
                ProcessNatureSupport support= input.getProcessNatureSupport();
                if (support.hidePredecessorLinks()) {
                    fFilteredTypes.add("com.ibm.team.workitem.linktype.schedulePredecessor");
                }
            }
            
        }

        /**
         * Matches by link type id against the set built in the constructor.
         */
        public boolean filters(ILinkType type) {
            if (fFilteredTypes != null && fFilteredTypes.contains(type.getLinkTypeId())) {
    			return true;
    		}
            return false;
        }

        
    }
    
    /**
     * Groups the cache's available link types by protocol id. Three types with protocols A, B, A
     * give A mapped to the first and third, and B mapped to the second. Without a cache the map is
     * empty.
     */
    private Map<String, List<CALMLinkTypeInformation>> getAllLinkTypeInformationsByProtocol() {
        Map<String, List<CALMLinkTypeInformation>> result= new HashMap<String, List<CALMLinkTypeInformation>>();
        CALMLinkingCache calmLinkingCache= fEditorInput.getCalmLinkingCache();
        if (calmLinkingCache != null) {
            List<CALMLinkTypeInformation> linkTypes= calmLinkingCache.getAvailableLinkTypes();
            for (CALMLinkTypeInformation curType : linkTypes) {
                String protocol= curType.getProtocolId();
                if (!result.containsKey(protocol)) {
                    result.put(protocol, new ArrayList<CALMLinkTypeInformation>());
                }
                result.get(protocol).add(curType);
            }
            return result;
        }
        return result;
    }
}
