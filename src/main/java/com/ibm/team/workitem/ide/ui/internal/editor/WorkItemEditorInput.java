/*
 * Serves as the editor input for a work item: it holds the work item handle and, on first use,
 * loads everything the editor needs. getWorkingCopy and getWorkItem call fetchAll, which does the
 * load inside a SafeRunner. That load connects a private working copy manager, resolves related
 * items, link and process caches, permissions and attachment content infos. Any failure is kept in
 * fException rather than thrown. needsLoading lets the load run only while neither a working copy
 * nor an exception is held. Callers bracket use with acquire and release, and the last release
 * disposes, disconnecting the working copy and clearing cached state so that a later access loads
 * again.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IComponentConfigurationClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.internal.util.WorkItemEventResolver;
import com.ibm.team.workitem.common.internal.AttachmentContentInfo;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemReferences;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentation;
import com.ibm.team.workitem.common.internal.util.ProcessNatureSupport;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.ui.IEditorInput;

/**
 * EditorInput for a WorkItem editor.
 * This is the handle to the work item. Also, it keeps a reference to the 
 * work item working copy.
 * @see #getWorkItem()
 */
public class WorkItemEditorInput extends AbstractWorkItemEditorInput implements IAuxiliaryItems {

	/**
	 * Adapts a work item (handle) to the input of the work item editor (registered in plugin.xml),
	 * which is how other plug-ins open the editor on a work item.
	 */
	public static class AdapterFactory implements IAdapterFactory {
		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			// The input is built only when the object is a work item handle and the requested type
			// can hold a WorkItemEditorInput, such as IEditorInput or Object; any other request
			// gets null.
			if (adaptableObject instanceof IWorkItemHandle && adapterType.isAssignableFrom(WorkItemEditorInput.class)) {
				return adapterType.cast(new WorkItemEditorInput((IWorkItemHandle) adaptableObject));
			}
			return null;
		}

		public Class<?>[] getAdapterList() {
			return new Class<?>[] { IEditorInput.class };
		}
	}

	/**
	 * Private manager created in fetchAll for this editor; it owns the connection to the working
	 * copy and is disposed in dispose.
	 */
	private IWorkItemWorkingCopyManager fWorkingCopyManager;
	/**
	 * Convenience local reference to the working copy obtained from the 
	 * {@link IWorkItemWorkingCopyManager}.
	 * Always access the working copy with the {@link #getWorkingCopy()} attribute.
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	/**
	 * Items resolved by resolveAuxiliaryItems: comment creators and approvers, attributes,
	 * referenced items, the project area and its project links.
	 */
	private List<IAuditable> fAuxiliaryItems;
	private List<IProjectLink> fProjectLinks;
	/**
	 * Link type to configuration URI map, rebuilt in resolveReferences and merged into by
	 * getRefreshedLinkTypeToGlobalConfigurationMap.
	 */
	private Map<String, String> fLinkTypeToGlobalConfiguration;
	private EditorPresentation fEditorPresentation;
	/**
	 * Failure from the last load or refresh; while set, needsLoading returns false so no reload is
	 * tried until dispose clears it.
	 */
	private TeamRepositoryException fException;
	private boolean fIsResolved = false;
	private boolean fCanEmptyComments;
	private boolean fCanDeleteWorkItem;
	private boolean fHasOSLCLinkTypeMappings;
	/**
	 * Static, so one value is shared by every input and is overwritten by whichever input resolves
	 * last.
	 */
	private static boolean fIsExtendedRichTextEnabled;
	private String fExtendedRichTextStylingData = ""; //$NON-NLS-1$

	private Map<UUID, AttachmentContentInfo> fAttachmentInfoMap =  new HashMap(); //Hold content info of attachment artifacts in current work item;
	/**
	 * Number of acquire calls not yet matched by release; reaching zero in release disposes the
	 * input.
	 */
	private int fReferenceCount = 0;
	/**
	 * Presentation target id passed to getEditorPresentation; null selects whatever default that
	 * call applies.
	 */
	private String fTargetId;
	private CALMLinkingCache fCalmLinkingCache;
	private ProcessNatureSupport fProcessNatureSupport;
	
	public WorkItemEditorInput(IWorkItemHandle workItemHandle) {
		super(workItemHandle);
	}
	
	public WorkItemEditorInput(IWorkItemHandle workItemHandle, String presentationTargetId){
		super(workItemHandle);
		this.fTargetId = presentationTargetId;
	}

	public TeamRepositoryException getException() {
		return fException;
	}
	
	public Object getAdapter(Class adapter) {
		// Asking for a WorkItemWorkingCopy adapter goes through getWorkingCopy, so it triggers the
		// lazy load.
		if (WorkItemWorkingCopy.class.equals(adapter)) {
			return getWorkingCopy();
		}
		return super.getAdapter(adapter);
	}

	public IWorkItemWorkingCopyManager getWorkingCopyManager() {
		return fWorkingCopyManager;
	}
	
	public WorkItemWorkingCopy getWorkingCopy() {
		return getWorkingCopy(null);
	}
	
	public WorkItemWorkingCopy getWorkingCopy(IProgressMonitor monitor) {
		// Loads on first call only; after a failed load this returns null and the cause is in
		// getException.
		fetchAll(monitor);

		return fWorkingCopy;
	}

	public IWorkItem getWorkItem() {
		fetchAll(null);
		// For a new item the working copy's own item is returned, otherwise the shared item behind
		// the working copy, which requires the working copy to be a WorkItemWorkingCopyImpl.
		if (fWorkingCopy.getWorkItem().isNewItem()){
			return fWorkingCopy.getWorkItem();
		} else {
			return ((WorkItemWorkingCopyImpl)fWorkingCopy).getSharedItem();
		}
	}

	public CALMLinkingCache getCALMLinkingCache() {
		return fCalmLinkingCache;
	}
	
	public Map<String, String> getLinkTypeToGlobalConfigurationMap() {
		return fLinkTypeToGlobalConfiguration;
	}

	public ProcessNatureSupport getProcessNatureSupport() {
		return fProcessNatureSupport;
	}
	
	public boolean canDeleteWorkItem() {
		return fCanDeleteWorkItem;
	}
	
	/**
	 * Fresh values are merged with putAll, so link types missing from the new result keep their
	 * old entries. A failure disposes the input and records the exception, as fetchAll does.
	 */
	public Map<String, String> getRefreshedLinkTypeToGlobalConfigurationMap() {
		SafeRunner.run(new SafeRunnable() {
			public void run() throws Exception {
				fLinkTypeToGlobalConfiguration.putAll(getGlobalConfigurationMapForAllPLETypes(fWorkingCopy));
			}
			
			public void handleException(Throwable exception) {
				dispose();
				if (exception instanceof TeamRepositoryException) {
					fException = (TeamRepositoryException) exception;
				} else {
					fException = new TeamRepositoryException(exception);
				}
			}
		});
		
		return fLinkTypeToGlobalConfiguration;
	}
	
	private void fetchAll(IProgressMonitor monitor) {
		if (needsLoading()) {
			// 450 ticks cover up to nine 50-tick children: validation, configuration init,
			// connect, the fallback connectNew, auxiliary items, the CALM cache, process nature,
			// the shared connect and attachments. A normal load without cache refresh or fallback
			// uses seven, which is 350 ticks.
			final SubMonitor subMon = SubMonitor.convert(monitor, 450);
			
			SafeRunner.run(new SafeRunnable() {
				public void run() throws Exception {
					ITeamRepository repository = (ITeamRepository) fWorkItemHandle.getOrigin();
					final IComponentConfigurationClient configurationClient = (IComponentConfigurationClient) repository.getClientLibrary(IComponentConfigurationClient.class);
					IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
					final IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
					
					// The repository must validate before any client library call; a non-OK status
					// becomes a CoreException that handleException turns into fException.
					IStatus status = FoundationUIUtils.validateRepository(repository, false, subMon.newChild(50));
					if (!status.isOK()) {
						throw new CoreException(status);
					}
					//Initialize component configuration
					configurationClient.initialize(subMon.newChild(50));
					
					// The cached item and links are looked up before this editor connects its own
					// manager, so they show whether the item was already in the client cache.
					IWorkItem cachedItem = (IWorkItem) auditableClient.findCachedAuditable(fWorkItemHandle, IWorkItem.FULL_PROFILE);
					List<ILink> cachedLinks = ((WorkItemWorkingCopyManager)workItemClient.getWorkItemWorkingCopyManager()).findCachedLinks(fWorkItemHandle);
					
					fWorkingCopyManager = workItemClient.createWorkingCopyManager(Messages.WorkItemEditorInput_WORK_ITEM_EDITOR, true);
					try {
						fWorkingCopyManager.connect(fWorkItemHandle, IWorkItem.FULL_PROFILE, subMon.newChild(50));
					} catch (TeamRepositoryException ex) {
						// Only a missing item whose handle is itself a working copy IWorkItem
						// falls back to connecting it as a new unconnected copy; every other error
						// is rethrown.
						if (ex instanceof ItemNotFoundException && fWorkItemHandle instanceof IWorkItem && ((IWorkItem) fWorkItemHandle).isWorkingCopy()) {
							//The item is not found: connect the given working copy item as a new unconnected copy
							WorkItemWorkingCopy copy = ((WorkItemWorkingCopyManager)fWorkingCopyManager).createNewUnconnected((IWorkItem) fWorkItemHandle);
							((WorkItemWorkingCopyManager)fWorkingCopyManager).connectNew(copy, subMon.newChild(50));
						} else {
							throw ex;
						}
					}

					try {
						// fWorkingCopy must be set before resolveAuxiliaryItems, because
						// updateEditorPresentation and the later helpers read the field instead of
						// the parameter.
						fWorkingCopy = fWorkingCopyManager.getWorkingCopy(fWorkItemHandle);
						fAuxiliaryItems = resolveAuxiliaryItems(fWorkingCopy, subMon.newChild(50));
						fCalmLinkingCache = new CALMLinkingCache(IWorkItem.ITEM_TYPE, fWorkingCopy.getWorkItem().getProjectArea());
						fCalmLinkingCache.initialize(subMon.newChild(50));
						fProcessNatureSupport = new ProcessNatureSupport(fWorkingCopy.getWorkItem().getProjectArea(), auditableClient);
						fProcessNatureSupport.initialize(subMon.newChild(50));
					} catch (PermissionDeniedException pde) {
						WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemEditorInput_VIEW_WORK_ITEM_PERMISSION_DENIED, pde);
						// The original exception is logged with its stack, and a new one carrying
						// only the user message is thrown for handleException to store.
						throw new PermissionDeniedException(Messages.WorkItemEditorInput_VIEW_WORK_ITEM_PERMISSION_DENIED);
					}
					fIsResolved = true;
					// A refresh is scheduled only when something was cached and no other
					// connection writes this working copy.
					if ((cachedItem != null || cachedLinks != null) && !((WorkItemWorkingCopyImpl)fWorkingCopy).hasOtherWriteConnection(fWorkingCopyManager)) {
						//A cached copy existed: refresh the shared working copy asynchronously
						final IWorkItemHandle handle = fWorkItemHandle;
						// Connecting the shared manager here keeps its copy alive until the job
						// runs; the job's finally block disconnects it, so each connect is matched
						// even if the refresh throws.
						workItemClient.getWorkItemWorkingCopyManager().connect(handle, IWorkItem.FULL_PROFILE, subMon.newChild(50));
						Job job = new FoundationJob(Messages.WorkItemEditor_REFRESHING_WORKITEM) {
							protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
								try {
									((WorkItemWorkingCopyManager)workItemClient.getWorkItemWorkingCopyManager()).refreshWithCurrent(handle, true, monitor);
								} finally {
									workItemClient.getWorkItemWorkingCopyManager().disconnect(handle);
								}
								return null;
							}
						};
						// A system job, so the refresh does not show up as a user task.
						job.setSystem(true);
						job.schedule();				
					}
					loadAttachmentInfos(subMon.newChild(50));
				}
				
				public void handleException(Throwable exception) {
					// dispose runs first because it resets fException to null; setting the
					// exception afterwards keeps it, which stops needsLoading from retrying.
					dispose();
					if (exception instanceof TeamRepositoryException) {
						fException = (TeamRepositoryException) exception;
					} else {
						fException = new TeamRepositoryException(exception);
					}
				}
				
				
			     /**
				   * Loads the content info of current work item's attachments
				   * @param monitor
				   */
				 private void loadAttachmentInfos(IProgressMonitor monitor) {

						if (monitor == null){
							monitor = new NullProgressMonitor();
						}
												
					   WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) fWorkingCopy
								.getAdapter(WorkItemUIWorkingCopy.class);
						Collection<ArtifactLink> links = uiWorkingCopy.getArtifactLinks();

						IWorkItemClient workitemClient = (IWorkItemClient) fWorkingCopy.getTeamRepository()
								.getClientLibrary(IWorkItemClient.class);
						
						// One tick per artifact link, worked whether or not the link is an
						// attachment or its lookup fails.
						monitor.beginTask("", links.size()); //$NON-NLS-1$
						for (ArtifactLink link : links) {

							try {
								// Only item references to attachment handles are looked up; URI
								// references and other item types are skipped.
								if (link.getReference().isItemReference() && ((IItemReference)link.getReference()).getReferencedItem() instanceof IAttachmentHandle) {
									
									IAttachmentHandle handle = (IAttachmentHandle)((IItemReference)link.getReference()).getReferencedItem();
									
									AttachmentContentInfo contentInfo = workitemClient.retrieveAttachmentContentInfo(handle
											.getItemId(), null);
									
									fAttachmentInfoMap.put(handle.getItemId(), contentInfo);
								}
							} catch (TeamRepositoryException | IOException e) {
								
								// A failed lookup is logged and leaves no entry for that
								// attachment, and the loop goes on with the next link.
								WorkItemIDEUIPlugin.getDefault().log( e.getMessage(),  e);
							}
							monitor.worked(1);
						}
						monitor.done();
				}
			});
			subMon.done();
		}
	}

	/**
	 * Update the content info map for any recent new attachments
	 */
	public void updateAttachmentContentInfo() {
		
  	  // Uses fWorkingCopy directly without fetchAll, so it is meant to be called after the input
  	  // has loaded.
  	  try{ 
			IWorkItemReferences references = fWorkingCopy.getReferences();
			IWorkItemClient workitemClient = (IWorkItemClient) fWorkingCopy.getTeamRepository()
								.getClientLibrary(IWorkItemClient.class);
			
			if (references != null && references instanceof WorkItemReferences)
			{
				WorkItemReferences workItemReferences = (WorkItemReferences) references;
				List<IReference> list = workItemReferences.getReferences(WorkItemEndPoints.ATTACHMENT);
				for(IReference reference: list)
				{
					IAttachmentHandle handle = (com.ibm.team.workitem.common.model.IAttachmentHandle) ((IItemReference)reference).getReferencedItem();

					// Only attachments with no stored info are fetched, so calling this again
					// after adding one attachment costs one server call. A stored null value also
					// counts as missing.
					if (fAttachmentInfoMap.get(handle.getItemId())==null){
						AttachmentContentInfo contentInfo = workitemClient.retrieveAttachmentContentInfo(handle
									.getItemId(), null);
			
							fAttachmentInfoMap.put(handle.getItemId(), contentInfo);
					}
				}
			}
  	  } catch (TeamRepositoryException | IOException e) {
			
			WorkItemIDEUIPlugin.getDefault().log( e.getMessage(),  e);
		}
	}
	
	
	
	public boolean needsLoading() {
		// True only before the first load and after dispose; both a loaded working copy and a
		// recorded failure count as loaded.
		if (fWorkingCopy != null || fException != null) {
			return false;
		}

		return true;
	}
	
	public boolean isResolved() {
		return fIsResolved;
	}
	
	public EditorPresentation getEditorPresentation() {
		return fEditorPresentation;
	}
	
	public boolean loggedInContributorCanEmptyComments() {
		return fCanEmptyComments;
	}
	
	/**
	 * Returns the project links resolved during loading: null before the first load and an empty
	 * list after dispose.
	 */
	public List<IProjectLink> getProjectLinks(IProjectAreaHandle projectArea) {
		return fProjectLinks;
	}

	public Map<UUID, AttachmentContentInfo> getAttachmentContentInfos() {
		return fAttachmentInfoMap;
	}


	private List<IAuditable> resolveAuxiliaryItems(WorkItemWorkingCopy workingCopy, 
			IProgressMonitor monitor) throws TeamRepositoryException {
		List<IAuditable> items = new ArrayList<IAuditable>();
		IWorkItem workItem = workingCopy.getWorkItem();
		
		ITeamRepository teamRepository = (ITeamRepository)workItem.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		// The project area is resolved with the full profile because its project links are read
		// further down.
		IProjectArea projectArea = (IProjectArea) auditableClient.resolveAuditable(workItem.getProjectArea(), ItemProfile.PROJECT_AREA_FULL, monitor);
		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		uiCopy.resolve(monitor);
		// Depends on fWorkingCopy already holding this working copy, which fetchAll guarantees by
		// setting it first.
		updateEditorPresentation(monitor);					
		workItemClient.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
		
		// Comment creators and approvers are collected into one list so they are resolved in a
		// single batch call.
		List<IContributorHandle> contributors = new ArrayList<IContributorHandle>();
		IComment[] contents = workItem.getComments().getContents();
		for (int i = 0; i < contents.length; i++) {
			contributors.add(contents[i].getCreator());
		}
		
		//Also resolve the approvers of the work item
		List<IApproval> approvals = ((WorkItem)workItem).getInternalApprovals();
		for (IApproval approval : approvals) {
			contributors.add(approval.getApprover());
		}
		ProcessClientService processClient = (ProcessClientService)teamRepository.getClientLibrary(IProcessItemService.class);
		try {
			// The project admin check runs only for non-Jazz admins. Emptying comments needs Jazz
			// admin. Deleting is always allowed when the server enables deletion without
			// repository admin, otherwise it needs either admin role. Any permission check failure
			// clears both flags.
			boolean isJazzAdmin =  processClient.assertPermission("JazzAdmins", monitor); //$NON-NLS-1$
			boolean isProjectAdmin = false;
			if(!isJazzAdmin) {
				isProjectAdmin = processClient.assertPermission("JazzProjectAdmins", monitor); //$NON-NLS-1$
			}
			fCanEmptyComments = isJazzAdmin;
			fCanDeleteWorkItem = workItemClient.isDeleteWorkItemWithoutRepoAdminEnabled() ? true : isJazzAdmin || isProjectAdmin;
		} catch (TeamRepositoryException e) {
			fCanDeleteWorkItem = false;		
			fCanEmptyComments = false;
		}
		items.addAll(auditableClient.resolveAuditables(contributors, ItemProfile.CONTRIBUTOR_DEFAULT, monitor));
		items.addAll(workItemClient.findAttributes(workItem.getProjectArea(), monitor));
		workItemClient.findWorkflowInfo(workItem, monitor);
		// resolveReferences also resets fLinkTypeToGlobalConfiguration and adds the project area
		// and its links to the returned items.
		items.addAll(resolveReferences(workingCopy, monitor));
		workItemClient.areAdditionalSaveParametersSupported(monitor);	
			
		fProjectLinks = auditableClient.resolveAuditables(Arrays.asList(projectArea.getProjectLinks()), ItemProfile.PROJECT_LINK_DEFAULT, monitor);
		
		fHasOSLCLinkTypeMappings = workItemClient.hasOSLCLinkTypeMappings(projectArea, monitor);
		fIsExtendedRichTextEnabled=workItemClient.isExtendedRichTextEnabled();
		if(fIsExtendedRichTextEnabled) {
			// Styling data is fetched only when extended rich text is on; otherwise the field
			// keeps its previous value, initially the empty string.
			fExtendedRichTextStylingData=workItemClient.getExtendedRichTextStylingData();
		}
				
		
		
		return items;
	}

	void updateEditorPresentation(IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient = (IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		
		// The presentation depends on the target id and on the current work item, so this is rerun
		// when either changes.
		fEditorPresentation = ((WorkItemCommon)workItemClient).getEditorPresentation(fTargetId, fWorkingCopy.getWorkItem(), monitor);
	}

	/**
	 * @param workingCopy
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	private List<IAuditable> resolveReferences(	WorkItemWorkingCopy workingCopy,
			IProgressMonitor monitor) throws TeamRepositoryException {
	
		ITeamRepository teamRepository = workingCopy.getTeamRepository();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		
		Map<IItemType, List<IAuditableHandle>> map = new HashMap<IItemType, List<IAuditableHandle>>();
		IWorkItemReferences references = workingCopy.getReferences();
		List<IEndPointDescriptor> referenceTypes = references.getTypes();
		// A new map is created on every resolve, so entries from an earlier load are not carried
		// over.
		fLinkTypeToGlobalConfiguration = new HashMap<String, String>();
		
		for (IEndPointDescriptor descriptor : referenceTypes) {
			List<IReference> list = references.getReferences(descriptor);
			for(IReference reference : list)
			{
				// References that do not resolve to an auditable handle give null and are skipped.
				IAuditableHandle handle = findAuditableHandle(monitor, auditableClient, reference);
				if (handle != null) {
					// Handles are grouped by item type so each type is resolved in one batch call
					// with its required profile; for example three work item references and one
					// attachment reference give two resolveAuditables calls.
					List<IAuditableHandle> handles = map.get(handle.getItemType());
					if (handles == null) {
						handles = new ArrayList<IAuditableHandle>();
						map.put(handle.getItemType(),handles);
					}
					handles.add(handle);
				}
			}
		}
		
		fLinkTypeToGlobalConfiguration.putAll(getGlobalConfigurationMapForAllPLETypes(workingCopy));
		
		List<IAuditable> items = new ArrayList<IAuditable>();
		for (Map.Entry<IItemType, List<IAuditableHandle>> entry : map.entrySet()) {
			ItemProfile profile = WorkItemEventResolver.getRequiredProfile(entry.getKey());
			items.addAll(auditableClient.resolveAuditables(entry.getValue(), profile, monitor));
		}
		
		IProjectAreaHandle projectAreaHandle = workingCopy.getWorkItem().getProjectArea();
		// Only the links part of the project area is needed here, to list its project links for
		// resolution.
		IProjectArea projectArea = (IProjectArea) auditableClient.resolveAuditable(projectAreaHandle, ItemProfile.PROJECT_AREA_LINKS_ONLY, monitor);
		List<IProjectLink> projectLinks = auditableClient.resolveAuditables(Arrays.asList(projectArea.getProjectLinks()), ItemProfile.PROJECT_LINK_DEFAULT, monitor);
		items.add(projectArea);
		items.addAll(projectLinks);
		return items;
	}

	private Map<String, String> getGlobalConfigurationMapForAllPLETypes(WorkItemWorkingCopy workingCopy) throws TeamRepositoryException {
		Map<String, String> result;
		// A negative work item id gives an empty, immutable map with no server call. Otherwise the
		// query takes the project area and item ids from fWorkingCopy and covers all PLE link
		// types.
		if (workingCopy.getWorkItem().getId() < 0) {
			result = Collections.emptyMap();
		} else {
			IWorkItemClient workItemClient = (IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
			result = workItemClient.getConfigurationUrisForWorkItemForLinkTypes( //
				fWorkingCopy.getWorkItem().getProjectArea().getItemId().getUuidValue(), //
				fWorkingCopy.getWorkItem().getItemId().getUuidValue(), //
				WorkItemLinkTypes.ALL_PLE_LINK_TYPES, //
				new NullProgressMonitor());
		}
		return result;
	}

	private IAuditableHandle findAuditableHandle(IProgressMonitor monitor, IAuditableClient auditableClient, IReference reference)
			throws TeamRepositoryException {
		Object object = null;
		// Item references give their referenced item directly; URI references are resolved only
		// when the reference sits inside an item that has an origin repository.
		if (reference.isItemReference()) {
			object = ((IItemReference)reference).getReferencedItem();
		}
		else if (reference.isURIReference()) {
			IItemHandle link = (IItemHandle) ((EObject) reference).eContainer();
			if (link != null) {
				ITeamRepository teamRepository = (ITeamRepository)link.getOrigin();
				if (teamRepository != null) {
					try {
						object = ItemURI.resolveItemHandle(auditableClient, ((IURIReference)reference).getURI());
					} catch (TeamRepositoryException x) {
						// A URI that fails to resolve is logged and treated like a non-auditable
						// target, so the caller skips it.
						WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemEditorInput_ERROR_RESOLVING_URI, x);
					}
				}
			}
		}
		// Resolved objects that are not auditable handles, including null, give null.
		if (object instanceof IAuditableHandle) {
			return (IAuditableHandle) object;
		}

		return null;
	}
	
	/**
	 * Increments the reference count; the input is disposed when the last reference is released
	 */
	public void acquire() {
		fReferenceCount++;
	}
	
	public void release() {
		// Pre-decrement: after two acquire calls the first release leaves one reference and the
		// second disposes.
		if (--fReferenceCount == 0) {
			dispose();
		}
	}

	private void dispose() {
		if (fWorkingCopyManager != null) {
			if (fWorkingCopy != null) {
				// getWorkItem reads fWorkingCopy, so the disconnect must run before the field is
				// cleared; with fWorkingCopy set, fetchAll does not reload here.
				fWorkingCopyManager.disconnect(getWorkItem());
				fWorkingCopy = null;
			}
			fWorkingCopyManager.dispose();
			fWorkingCopyManager = null;
		}
   		if (fAuxiliaryItems != null) {
   			fAuxiliaryItems = null;
   		}
   		fTargetId = null;
   		// Set to an empty list rather than null, so getProjectLinks returns an empty list after
   		// disposal.
   		fProjectLinks = Collections.emptyList();
   		fEditorPresentation = null;
   		fProcessNatureSupport = null;
   		fCalmLinkingCache = null;
   		if (fWorkItemHandle instanceof IWorkItem && ((IWorkItem) fWorkItemHandle).getId() != -1) {
   			//Keep only the item handle, unless the item id is -1
   			fWorkItemHandle = (IWorkItemHandle)((IWorkItem)fWorkItemHandle).getItemHandle();
   		}
   		
   		fException = null;
   		// Clearing both the exception and the resolved flag makes needsLoading true again, so the
   		// next getWorkingCopy or getWorkItem reloads from the repository.
   		fIsResolved = false;
	}

	
	public URIReference getReference() {
		// Built from fWorkItemHandle, which after dispose may be reduced to a plain item handle.
		return Hyperlinks.createHyperlink(fWorkItemHandle);
	}
	
	public boolean hasOSLCLinkTypeMappings() {
		return fHasOSLCLinkTypeMappings;
	}

	/**
	 * Returns whether server component supports Extended Rich Text
	 */
	public static boolean isExtendedRichTextEnabled() {
		// Reflects the last input that resolved its auxiliary items, since the field is shared by
		// all inputs.
		return fIsExtendedRichTextEnabled;
	}

	/**
	 * Returns Extended Rich Text Styling Data 
	 */	
	public String getExtendedRichTextStylingData() {
		return fExtendedRichTextStylingData;
	}

}
