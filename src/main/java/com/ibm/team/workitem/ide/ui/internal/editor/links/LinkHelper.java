package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.calm.foundation.client.IServiceProviderClient;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.ILinkTypeFilter;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

public class LinkHelper {

	/**
	 * Turns a URI reference into an item handle whose origin is targetRepository, so it can be
	 * resolved there. Anything that is not a URI reference, whose URI names no item, or whose URI
	 * cannot be parsed, is returned unchanged.
	 */
	public static Object convertURIReferenceToItemHandle(Object element, ITeamRepository targetRepository) {
		if (element instanceof IReference && ((IReference) element).isURIReference()) {
			IURIReference uriReference = (IURIReference) element;
			try {
				IItemHandle itemHandle = Location.location(uriReference.getURI()).getItemHandle();
				if (itemHandle == null) {
					return element;
				}
				((ItemHandle) itemHandle).setOrigin(targetRepository);
				return itemHandle;
			} catch (IllegalArgumentException e) {
				// Not a valid URI
			} catch (IllegalStateException e) {
				// No origin
			} catch (TeamRepositoryException e) {
				// No origin
			}
		} else if (element instanceof URIReference) {
			URIReference uriReference = (URIReference) element;
			try {
				IItemHandle itemHandle = Location.location(uriReference.getURI()).getItemHandle();
				if (itemHandle == null) {
					return element;
				}
				((ItemHandle) itemHandle).setOrigin(targetRepository);
				return itemHandle;
			} catch (IllegalArgumentException e) {
				// Not a valid URI
			} catch (IllegalStateException e) {
				// No origin
			} catch (TeamRepositoryException e) {
				// No origin
			}
		}
		return element;
	}

	/**
	 * Add action to existing menu for sources.
	 * 
	 * @param menuManager
	 * @param workingCopy
	 * @param linkTypeFilter
	 * @param elements
	 */
	public static void addDropActions(IMenuManager menuManager, WorkItemWorkingCopy workingCopy, ILinkTypeFilter linkTypeFilter,
			List<?> elements) {
		ILinkType lastLinkType = null;
		for (Iterator<IEndPointDescriptor> iter = getTargetTypes(elements, Utils.getDropTargetWorkItemEndPointDescriptors(), workingCopy,
				linkTypeFilter).iterator(); iter.hasNext();) {
			IEndPointDescriptor targetDescriptor = iter.next();
			// A single-valued end point can hold only one link, so it offers no action when more
			// than one element is dropped.
			if (!(targetDescriptor.isSingleValued() && elements.size() > 1)) {
				List<?> modifiedElements = elements;
				if (WorkItemLinkTypes.isCalmLink(targetDescriptor)) {
					// The project-link check is run for each CALM end point: the project link type it
					// looks for depends on the end point's link type.
					if (!isEndPointValidForContext(targetDescriptor, elements, workingCopy)) {
						continue;
					}
					// CALM links store URI references rather than item handles, so the elements
					// are converted before the action is built.
					modifiedElements = Utils.createURIReferences(getAuditableClient(workingCopy.getWorkItem()), elements);
				}
				String label = getDropOperationLabel(targetDescriptor);
				AddLinkToEndPointAction action = new AddLinkToEndPointAction(workingCopy, targetDescriptor, label, modifiedElements);
				if (action.isEnabled()) {
					ILinkType linkType = targetDescriptor.getLinkType();
					String epId = targetDescriptor.getId() == null ? "" : targetDescriptor.getId(); //$NON-NLS-1$
					// A separator goes in only between different link types, and not when this end
					// point is the source end of the previous type. This keeps both ends of one
					// link type in the same group.
					if (lastLinkType != null && lastLinkType != linkType && !epId.equals(lastLinkType.getSourceEndPointDescriptor().getId())) {
						menuManager.add(new Separator());
					}
					lastLinkType = linkType;
					menuManager.add(action);
				}
			}
		}
		// Cancel and the "additions" group always go last, even when no link action was enabled.
		menuManager.add(new Separator());
		menuManager.add(new Action(Messages.LinkHelper_CANCEL) {
			@Override
			public void run() {
				// Nothing to do
			}
		});
		menuManager.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * Get labels for drag and drop actions
	 * 
	 * @param targetDescriptor
	 * @return
	 */
	private static String getDropOperationLabel(IEndPointDescriptor targetDescriptor) {
		String label;
		if (targetDescriptor.isSingleValued()) {
			label = NLS.bind(Messages.LinkHelper_SET_AS_OPERATION, targetDescriptor.getDisplayName());
		} else {
			label = NLS.bind(Messages.LinkHelper_ADD_AS_OPERATION, targetDescriptor.getDisplayName());
		}
		return label;
	}

	/**
	 * @param dropTargets
	 * @param endpoints
	 * @return A list of endpoints that can reference these elements.
	 */
	public static List<IEndPointDescriptor> getTargetTypes(List<?> dropTargets, List<IEndPointDescriptor> endpoints, WorkItemWorkingCopy workingCopy,
			ILinkTypeFilter linkTypeFilter) {

		List<IEndPointDescriptor> targetTypes = new ArrayList<IEndPointDescriptor>();
		if ((dropTargets == null) || (dropTargets.isEmpty())) {
			return targetTypes;
		}

		// The endpoints list is taken as non-null. The drop targets are non-empty here, so get(0)
		// below is safe, but the first element must be an IItemHandle for CALM links or the cast
		// fails.
		for (IEndPointDescriptor candidate : endpoints) {
			List<?> modifiedDropTargets = dropTargets;
			if (linkTypeFilter != null && linkTypeFilter.filters(candidate.getLinkType())) {
				continue;
			}
			if (WorkItemLinkTypes.isCalmLink(candidate)) {
				modifiedDropTargets = Utils.createURIReferences(getAuditableClient((IItemHandle) dropTargets.get(0)), dropTargets);
			} else if ((!candidate.isMultiValued() && modifiedDropTargets.size() > 1) || !WorkItemLinkTypes.isUserWritable(candidate)) {
				continue;
			} else {
				ILinkType linkType = candidate.getLinkType();
				IEndPointDescriptor oppositeDescriptor;
				if (linkType.getSourceEndPointDescriptor() == candidate) {
					oppositeDescriptor = linkType.getTargetEndPointDescriptor();
				} else {
					oppositeDescriptor = linkType.getSourceEndPointDescriptor();
				}
				if (oppositeDescriptor.getReferencedItemType() != IWorkItem.ITEM_TYPE) {
					continue;
				} else if (WorkItemLinkTypes.isSymmetric(candidate) && targetTypes.contains(oppositeDescriptor)) {
					continue;
				}
			}

			boolean fullyConformant = true;
			boolean somethingToAdd = false;
			List<IReference> existingReferences = workingCopy.getReferences().getReferences(candidate);
			for (Object element : modifiedDropTargets) {
				// A null referenced item type accepts any element. Otherwise every element must be
				// a handle of that exact type, or the whole candidate is dropped.
				if (candidate.getReferencedItemType() != null) {
					if (!(element instanceof IItemHandle)
							|| (candidate.getReferencedItemType() != ((IItemHandle) element).getItemType())) {
						fullyConformant = false;
						break;
					}
				}

				/*
				 * Determine if element is new or already exists for the candidate
				 */
				boolean isAlreadyExisting = false;
				for (IReference existingReference : existingReferences) {
					if (element instanceof IItemHandle) {
						IItemHandle existingHandle = findItemHandle(existingReference);
						if (existingHandle != null && existingHandle.sameItemId((IItemHandle) element)) {
							isAlreadyExisting = true;
							break;
						}
					} else if (element instanceof URIReference) {
						if (existingReference.isURIReference() && ((URIReference) element).getURI().equals(((IURIReference) existingReference).getURI())) {
							isAlreadyExisting = true;
							break;
						}
					}
				}
				// The candidate is offered when at least one element is not linked already.
				// Re-dropping only existing links offers nothing.
				if (!isAlreadyExisting) {
					somethingToAdd = true;
				}
			}

			if (fullyConformant && somethingToAdd) {
				targetTypes.add(candidate);
			}
		}

		return targetTypes;
	}

	/**
	 * Returns the handle for a handle, an item reference, a URI reference or an adaptable, and
	 * null when none can be found. For URI references the origin is set to the repository found
	 * for the URI, and null is returned if no repository is found.
	 */
	public static IItemHandle findItemHandle(Object element) {
		if (element instanceof IItemHandle) {
			return (IItemHandle) element;
		}
		if (element instanceof IReference) {
			IReference reference = (IReference) element;
			if (reference.isItemReference()) {
				return ((IItemReference) reference).getReferencedItem();
			} else if (reference.isURIReference()) {
				try {
					IItemHandle itemHandle = Location.location(((IURIReference) element).getURI()).getItemHandle();
					ITeamRepository teamRepository = ClientURIUtils.findTeamRepository(((IURIReference) element).getURI());
					if (itemHandle == null || teamRepository == null) {
						return null;
					}
					((ItemHandle) itemHandle).setOrigin(teamRepository);
					return itemHandle;
				} catch (IllegalArgumentException e) {
					// Not a valid URI
					return null;
				} catch (IllegalStateException e) {
					// No origin
					return null;
				} catch (TeamRepositoryException e) {
					// No origin
					return null;
				}
			}
		}
		if (element instanceof URIReference) {
			try {
				IItemHandle itemHandle = Location.location(((URIReference) element).getURI()).getItemHandle();
				ITeamRepository teamRepository = ClientURIUtils.findTeamRepository(((URIReference) element).getURI());
				if (itemHandle == null || teamRepository == null) {
					return null;
				}
				((ItemHandle) itemHandle).setOrigin(teamRepository);
				return itemHandle;
			} catch (IllegalArgumentException e) {
				// Not a valid URI
				return null;
			} catch (IllegalStateException e) {
				// No origin
				return null;
			} catch (TeamRepositoryException e) {
				// No origin
				return null;
			}
		}
		if (element instanceof IAdaptable) {
			return ((IAdaptable) element).getAdapter(IItemHandle.class);
		}
		return null;
	}

	/**
	 * @param endPoint
	 *            the end point to check
	 * @param elements
	 *            the elements to check
	 * @param workingCopy
	 *            the work item working copy
	 * @return <code>true</code> if there is an IProjectLink that can be used to checking if the elements sources can be linked to the targets end point
	 *         or if the sources and targets both belong to the same projects. Otherwise returns <code>false</code>.
	 */
	private static boolean isEndPointValidForContext(IEndPointDescriptor endPoint, List<?> elements, WorkItemWorkingCopy workingCopy) {
		if ((elements == null) || (elements.isEmpty())) {
			return false;
		}
		/* The project area handle of the end point into which elements are being dragged */
		IProjectAreaHandle dragTargetProjectAreaHandle = workingCopy.getWorkItem().getProjectArea();
		/* The resolved project area (i.e., the project area object itself) of the elements that are being dragged */
		if (!(elements.get(0) instanceof IWorkItemHandle)) {
			return false;
		}
		IProjectArea dragSourcesProjectArea = getProjectAreaForItem(elements.get(0));
		/* If endPoint and elements belong to the same project, links can be created */
		if (dragSourcesProjectArea.sameItemId(dragTargetProjectAreaHandle)) {
			return true;
		}

		ILinkType linkType = endPoint.getLinkType();
		CALMLinkTypeInformation linkTypeInformation = CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkType);
		/* Get the type of IProjectLink that corresponds to the ILinkType of endPoint */
		String targetProjectLinkType = linkTypeInformation.getProjectLinkType();
		try {
			List<IProjectLink> projectLinks = getProjectLinks(workingCopy);
			for (IProjectLink projectLink : projectLinks) {
				// A project link counts only when its type matches the project link type recorded
				// for this link type and its target project area is the source's project area.
				if (projectLink.getLinkType().equals(targetProjectLinkType)) {
					/* We found a project link of the specific type; let's see if it applies */
					IProjectAreaHandle projectLinkTargetProjectAreaHandle = getTargetProjectAreaHandle(projectLink);
					if (projectLinkTargetProjectAreaHandle != null) {
						if (dragSourcesProjectArea.sameItemId(projectLinkTargetProjectAreaHandle)) {
							/* This type of project link allows source to target link creation */
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			getLog().error(e.getMessage(), e);
		}
		/* We're not in the same project and no valid project link was found */
		return false;
	}

	/*
	 * Get the project links for the corresponding work item project
	 */
	private static List<IProjectLink> getProjectLinks(WorkItemWorkingCopy workingCopy) throws TeamRepositoryException {
		IAuditableClient auditableClient = getAuditableClient(workingCopy.getWorkItem());
		IProjectArea projectArea = (IProjectArea) auditableClient.resolveAuditable(workingCopy.getWorkItem().getProjectArea(),
				ItemProfile.PROJECT_AREA_DEFAULT, null);
		return auditableClient.resolveAuditables(Arrays.asList(projectArea.getProjectLinks()), ItemProfile.PROJECT_LINK_DEFAULT, null);
	}

	private static IProjectAreaHandle getTargetProjectAreaHandle(IProjectLink projectLink) {
		IServiceProviderClient serviceProviderClient = getServiceProviderClient((ITeamRepository) projectLink.getOrigin());
		try {
			return serviceProviderClient.findRepositoryConnection(projectLink, null);
		} catch (TeamRepositoryException e) {
			getLog().error(e.getMessage(), e);
			return null;
		}
	}

	/*
	 * Get the project area for the project that contains the work item handle
	 */
	private static IProjectArea getProjectAreaForItem(Object element) {
		if (element instanceof IWorkItemHandle) {
			IWorkItemHandle workItemHandle = (IWorkItemHandle) element;
			IAuditableClient auditableClient = getAuditableClient(workItemHandle);
			try {
				IWorkItem workItem = (IWorkItem) auditableClient.resolveAuditable(workItemHandle, IWorkItem.SMALL_PROFILE, null);
				return resolveProjectArea(workItem.getProjectArea());
			} catch (TeamRepositoryException e) {
				getLog().error(e.getMessage(), e);
				return null;
			}
		}
		return null;
	}

	/* Get the IProjectArea that corresponds to the handle, projectAreaHandle */
	private static IProjectArea resolveProjectArea(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		IAuditableClient auditableClient = getAuditableClient(projectAreaHandle);
		return (IProjectArea) auditableClient.resolveAuditable(projectAreaHandle, ItemProfile.PROJECT_AREA_DEFAULT, null);
	}

	private static FoundationLog getLog() {
		return FoundationLog.getLog(LinkHelper.class);
	}

	/**
	 * The handle's origin must be an ITeamRepository, or this cast fails.
	 */
	private static IAuditableClient getAuditableClient(IItemHandle itemHandle) {
		ITeamRepository teamRepository = (ITeamRepository) itemHandle.getOrigin();
		return (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
	}

	private static IServiceProviderClient getServiceProviderClient(ITeamRepository teamRepository) {
		return (IServiceProviderClient) teamRepository.getClientLibrary(IServiceProviderClient.class);
	}
}
