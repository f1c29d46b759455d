/*
 * Action that adds links of one endpoint type to the work item open in an editor. The constructor
 * resolves CALM link information and service providers for the endpoint, and canRun decides
 * enablement from them and from the link type's ends. run then takes one of three paths: a work
 * item picker, a CALM resource picker whose results are merged in a background job, or a URI
 * dialog. Each path adds references to the editor's working copy and skips ones that already
 * exist. Failures from the repository are logged.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputProvider;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.URIReferenceDialog;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;
import com.ibm.team.workitem.rcp.ui.internal.wizards.LinkWorkItemOperation;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * base class for all add link actions
 */
public class AddLinkAction extends Action {
    // the workbench page this action works in
    private final IWorkbenchPage fPage;

    /**
     * Supplies the working copy whose references are edited, plus the CALM linking cache and the
     * link-type-to-global-configuration map.
     */
    private final WorkItemEditorInputProvider fEditorInput;

    // the link type for this action
    private final IEndPointDescriptor fType;

    /**
     * Null when no CALM information is registered for the endpoint's link type.
     */
    private final CALMLinkTypeInformation fCalmLinkTypeInformation;
    /**
     * Null when there is no CALM information or no linking cache; a non-empty collection both
     * enables the action and routes run to the resource picker.
     */
    private final Collection<ServiceProvider> fServiceProviders;

    /**
     * Endpoint id compared in createLinkWorkItemOperation; only for this id does a work item
     * created from the picker receive COPY_ATTRIBUTES from the current item.
     */
    private static final String LINK_TYPE_CHILD = "children"; //$NON-NLS-1$
    
    // list of attributes to copy from parent to child
    private static final String[] COPY_ATTRIBUTES = { IWorkItem.CATEGORY_PROPERTY, IWorkItem.FOUND_IN_PROPERTY, IWorkItem.TARGET_PROPERTY };

    // contruct an add link action based on the current selection
    public AddLinkAction(IWorkbenchPage page, WorkItemEditorInputProvider editorInput, IInputSelectionProvider inputProvider, String text) {
        // The endpoint is derived from the current selection through LinkActionHelper.
        this(page, editorInput, LinkActionHelper.findLinkTypeType(inputProvider.getSelection()), text);
    }

    public AddLinkAction(IWorkbenchPage page, WorkItemEditorInputProvider editorInput, IEndPointDescriptor type) {
        // The label is the endpoint's display name followed by an ellipsis, signalling that a
        // dialog opens.
        this(page, editorInput, type, type.getDisplayName() + "..."); //$NON-NLS-1$
    }

    public AddLinkAction(IWorkbenchPage page, WorkItemEditorInputProvider editorInput, IEndPointDescriptor type, String text) {
        // With no page given, the active page of the active workbench window is used.
        fPage= (page != null) ? page : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        fEditorInput= editorInput;
        fType= type;
        fCalmLinkTypeInformation= CALMLinkTypeInformationRegistry.getLinkTypeInformation(fType.getLinkType());
        CALMLinkingCache calmLinkingCache = fEditorInput.getCalmLinkingCache();
        // Service providers are looked up only when both the CALM information and the cache exist.
        if(fCalmLinkTypeInformation != null && calmLinkingCache != null)
            fServiceProviders= calmLinkingCache.getServiceProviders(fCalmLinkTypeInformation);
        else
            fServiceProviders= null;
        setText(text);
        if (type != null && type.getIcon() != null) {
            setImageDescriptor(WorkItemUI.getImageDescriptor(type.getIcon()));
        }
        // Sets the initial enablement straight on the superclass, from canRun alone.
        super.setEnabled(canRun());
    }

    /**
     * Disabled if no type.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Whatever enablement callers request is ANDed with canRun, so the action can never be
        // enabled while canRun is false.
        super.setEnabled(enabled && canRun());
    }

    /**
     * Returns false for a null endpoint and true whenever CALM providers exist. Otherwise the
     * endpoint must be user-writable, and then either the opposite end references work items while
     * this end has no item type (a URI link), or both ends reference work items.
     */
    protected boolean canRun() {
        if (fType == null)
            return false;
        if (fServiceProviders != null && !fServiceProviders.isEmpty()) {
            return true;
        }
        if (!WorkItemLinkTypes.isUserWritable(fType))
            return false;
        IEndPointDescriptor sourceEndPoint= fType.getLinkType().getSourceEndPointDescriptor();
        IEndPointDescriptor targetEndPoint= fType.getLinkType().getTargetEndPointDescriptor();
        // The opposite endpoint is chosen by identity comparison with the source endpoint.
        IEndPointDescriptor otherEndPoint = (fType == sourceEndPoint) ? targetEndPoint : sourceEndPoint;
        if (otherEndPoint.getReferencedItemType() == IWorkItem.ITEM_TYPE && fType.getReferencedItemType() == null)
            return true;
        if (sourceEndPoint.getReferencedItemType() == IWorkItem.ITEM_TYPE && targetEndPoint.getReferencedItemType() == IWorkItem.ITEM_TYPE)
            return true;
        return false;
    }

    @Override
    public void run() {
        // Rechecked because run can be invoked directly, bypassing the enablement state.
        if (!canRun())
            return;
        try {
            // Checks run in order: a work item endpoint wins, then CALM providers, then an
            // endpoint with no item type falls back to a plain URI.
            IItemType itemType= fType.getReferencedItemType();
            if (itemType == IWorkItem.ITEM_TYPE)
                addWorkItemReference();
            else if (fServiceProviders != null && !fServiceProviders.isEmpty()) {
                addResourceReference();
            } else if (itemType == null) {
                addURIReference();
            }
        } catch (TeamRepositoryException x) {
            // Repository failures are only logged; the user sees no dialog here.
            WorkItemIDEUIPlugin.getDefault().log(Messages.LinkHelper_EXCEPTION_CREATING_LINK, x);
        }
    }

    private void addWorkItemReference() throws TeamRepositoryException {

        // The working copy is changed in place; nothing here saves it.
        final WorkItemWorkingCopy input= fEditorInput.getWorkingCopy();
        final IWorkItemReferences references= input.getReferences();

        // the pre creation action verifies if the work item has to be saved
        IAction preCreationAction= new Action() {
            // Runs before the picker creates a new work item. If the current item is still new,
            // the user must confirm saving it, and declining clears event.doit; &= keeps any veto
            // already set.
            @Override
            public void runWithEvent(Event event) {
                // ensure work item is saved
                if (input.getWorkItem().isNewItem())
                    event.doit &= MessageDialog.openConfirm(((Control)event.widget).getShell(), Messages.LinkHelper_SAVE_WORK_ITEM_TITLE,
                            Messages.LinkHelper_SAVE_WORK_ITEM_QUESTION);
            }
        };
        // ensure work item is saved
        Runnable preCreationRunnable= new Runnable() {
            public void run() {
                // The new target item is linked back to the current one after creation, so an
                // unsaved current item is first opened in an editor and saved. A failed save
                // throws OperationCanceledException to abort the creation.
                if (input.getWorkItem().isNewItem()) {
                    IEditorPart editorPart= WorkItemUI.openEditor(fPage, input.getWorkItem());
                    boolean ok= Util.saveNewWorkItem(editorPart, input);
                    if (!ok)
                        throw new OperationCanceledException();
                }
            }
        };

        ILinkType linkType= fType.getLinkType();
        // The opposite endpoint is used so that a work item created from the picker links back to
        // this one from its own side.
        IEndPointDescriptor opposite= fType == linkType.getTargetEndPointDescriptor() ? linkType.getSourceEndPointDescriptor() : linkType
                .getTargetEndPointDescriptor();
        LinkWorkItemOperation postSaveOperation= createLinkWorkItemOperation(opposite, input);

        if (fType.isMultiValued()) {
            // The final true asks for a multi-select picker, since the endpoint can hold several
            // references.
            WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(fPage.getWorkbenchWindow().getShell(), input.getWorkItem().getProjectArea(), true);
            List<IReference> existingRefs= references.getReferences(fType);
            List<IWorkItemHandle> existingItems= new ArrayList<IWorkItemHandle>();
            // The current item and every work item already linked through this endpoint are
            // excluded from the picker; contains prevents duplicate entries.
            existingItems.add(input.getWorkItem());
            if (existingRefs != null) {
                for (IReference cur : existingRefs)  {
                    if (cur.isItemReference()) {
                        IItemHandle curItem= ((IItemReference)cur).getReferencedItem();
                        if (curItem instanceof IWorkItemHandle && ! existingItems.contains(curItem))
                            existingItems.add((IWorkItemHandle) curItem);
                    }
                }
            }
            dialog.setExcluded(existingItems.toArray(new IWorkItemHandle[existingItems.size()]));
            dialog.setPreCreationAction(preCreationAction);
            dialog.setPreCreationRunnable(preCreationRunnable);
            dialog.setPostCreationOperation(postSaveOperation);

            // open picker and add
            
            IWorkItemHandle[] handles= dialog.getMultipleWorkItems();
            // A cancelled or empty selection leaves the references untouched.
            if (handles == null || handles.length == 0)
                return;
            for (IWorkItemHandle curHandle : handles) {
                // Symmetric link types may store a reference under either endpoint, so both ends
                // are gathered before checking for duplicates.
                List<IReference> list= new ArrayList<IReference>();
                if (! WorkItemLinkTypes.isSymmetric(fType))
                    list.addAll(references.getReferences(fType));
                else {
                    list.addAll(references.getReferences(linkType.getSourceEndPointDescriptor()));
                    list.addAll(references.getReferences(linkType.getTargetEndPointDescriptor()));
                }
                IReference newReference= Utils.createReference(curHandle);
                boolean found= false;
                for (IReference reference : list) {
                    // Comments are ignored in the comparison, so the same target with a different
                    // comment still counts as already linked.
                    if (reference.sameDetailsExcludingCommentAs(newReference)) {
                    	found= true;
                    	break;
                    }
                }
                if (!found)
                    references.add(fType, newReference);
                
            }
        } else {

            // In single-valued mode a single-select picker excludes only the current item.
            WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(fPage.getWorkbenchWindow().getShell(), input.getWorkItem().getProjectArea(), false);
            dialog.setExcluded(new IWorkItemHandle[] { input.getWorkItem() });
            dialog.setPreCreationAction(preCreationAction);
            dialog.setPreCreationRunnable(preCreationRunnable);
            dialog.setPostCreationOperation(postSaveOperation);

            // open picker and add
            IWorkItemHandle handle= dialog.getSingleWorkItem();
            if (handle == null)
                return;
            // set replaces whatever reference this endpoint already held.
            references.set(fType, Utils.createReference(handle));
        }
    }

    /**
     * Creates a LinkWorkItemOperation with the specified endPoint.
     * Subclasses may override to create a different LinkWorkItemOperation if
     * needed.
     * 
     * @param endPoint
     *            the EndPointDescriptor required for the operation
     * @return a new LinkWorkItemOperation with the specified endpoint
     */
    protected LinkWorkItemOperation createLinkWorkItemOperation(IEndPointDescriptor endPoint, WorkItemWorkingCopy editor) {
        // Builds an operation whose only target is the current work item's handle; attributes are
        // copied only when the endpoint id is "children", otherwise null is passed.
        return LinkWorkItemOperation.create(endPoint, Collections.singletonList((IWorkItemHandle) editor.getWorkItem().getItemHandle()), false,
                (fType.getId().equals(LINK_TYPE_CHILD)) ? COPY_ATTRIBUTES : null);
    }

    private void addURIReference() {
        // On OK, a reference is built from the entered URI and comment and added; cancelling
        // changes nothing.
        URIReferenceDialog dialog= new URIReferenceDialog(fPage.getWorkbenchWindow().getShell(), URIReferenceDialog.ADD_URI_REFERENCE);
        if (dialog.open() == Dialog.OK) {
            IWorkItemReferences references= fEditorInput.getWorkingCopy().getReferences();
            IURIReference reference= IReferenceFactory.INSTANCE.createReferenceFromURI(dialog.getURI(), dialog.getComment());
            references.add(fType, reference);
        }
    }
    
    
    private String getGlobalConfigurationParameter() {
        // Returns null unless the link type is a PLE type and the editor input maps it to a global
        // configuration. In that case it returns a query parameter; for example, a mapped
        // configuration "X" gives "oslc_config.context=X".
        String linkTypeId= fCalmLinkTypeInformation.getItemLinkTypeId();
        if (! WorkItemLinkTypes.ALL_PLE_LINK_TYPES.contains(linkTypeId)) {
            return null;
        }
        
        Map<String, String> linkTypeToGlobalConfigurationMap= fEditorInput.getLinkTypeToGlobalConfigurationMap(true);
        String result= null;
        if (linkTypeToGlobalConfigurationMap != null) {
            String globalConfiguration= linkTypeToGlobalConfigurationMap.get(linkTypeId);
            if (globalConfiguration != null) {
                result= "oslc_config.context=" + globalConfiguration; //$NON-NLS-1$
            }
        }
        return result;
    }

    private void addResourceReference() {
    	
    	String globalConfigurationParameter = getGlobalConfigurationParameter();
        CALMResourcePickerDialog calmResourcePickerDialog = new CALMResourcePickerDialog(fPage.getWorkbenchWindow().getShell(),
        		fPage.getWorkbenchWindow(), fCalmLinkTypeInformation,
                fEditorInput.getWorkingCopy().getWorkItem().getProjectArea(), fServiceProviders, globalConfigurationParameter);
        // A return value of 0 is the dialog's OK code.
        if (calmResourcePickerDialog.open() == 0) {
            final Collection<OSLCReference> newReferences= calmResourcePickerDialog
                    .getPickedReferences();
            // A null pick list means nothing to add.
            if(newReferences == null)
                return;
            
            //run this in a job so it doesn't block the UI thread
            final IWorkItemReferences itemRefs= fEditorInput.getWorkingCopy().getReferences();
            if (itemRefs != null) {
                final IItemManager itemManager= fEditorInput.getWorkingCopy().getTeamRepository().itemManager();
                // A background job is used because checking for duplicates can fetch full work
                // items from the repository.
                new FoundationJob("") { //$NON-NLS-1$
                    @Override
                    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                        for (OSLCReference curNew : newReferences) {
                            boolean existsAlready= false;
                            URI curUri = curNew.getResourceURI();
                            // Picked references without a resource URI are skipped.
                            if (curUri != null) {
                                for (IReference curOld : itemRefs.getReferences(fType)) {
                                    // Existing references are reduced to URIs for comparison; a
                                    // reference whose URI cannot be built yields null and never
                                    // matches.
                                    if (curUri.equals(createNamedLocationURI(curOld, itemManager, null))) {
                                        existsAlready= true;
                                        break;
                                    }
                                }
                                if (!existsAlready) {
                                    // The picked label becomes the new reference's comment.
                                    IReference newReference= IReferenceFactory.INSTANCE.createReferenceFromURI(curUri, curNew.getLabel());
                                    itemRefs.add(fType, newReference);
                                }
                            }
                        }
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        }
    }
    

    
    /**
     * A URI reference yields its own URI. An item reference is fetched in full, cast to a work
     * item, and turned into an absolute named-location URI under the repository URI. A fetch
     * failure, or any other kind of reference, yields null.
     */
    private URI createNamedLocationURI(IReference reference, IItemManager itemManager, IProgressMonitor monitor) {
        URI result= null;
        if (reference.isURIReference()) {
            result= ((IURIReference)reference).getURI();
        } else if (reference.isItemReference()) {
            try {
            IItemHandle curHandle= ((IItemReference)reference).getReferencedItem();
            IWorkItem curItem= (IWorkItem) itemManager.fetchCompleteItem(curHandle, IItemManager.DEFAULT, monitor);
            Location curLoc= Location.namedLocation(curItem, fEditorInput.getWorkingCopy().getTeamRepository().getRepositoryURI());
            result= curLoc.toAbsoluteUri();
            } catch (TeamRepositoryException e) {
            	// Intentionally do nothing here, will return null
            }
        }
        return result;
    }

}
