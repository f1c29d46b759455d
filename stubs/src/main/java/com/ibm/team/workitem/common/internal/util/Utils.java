// Stand-in for the team platform's utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Utils {

	/** The end points at which users may add links, link type by link type (the ends of a symmetric type once). */
	public static List<IEndPointDescriptor> getSortedWriteableDescriptors() {
		List<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
		for (IEndPointDescriptor endPoint : endPoints())
			if (WorkItemLinkTypes.isUserWritable(endPoint))
				result.add(endPoint);
		return result;
	}

	/** The end points of the link types whose other end holds work items: where items dropped on a work item can go. */
	public static List<IEndPointDescriptor> getDropTargetWorkItemEndPointDescriptors() {
		List<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
		for (IEndPointDescriptor endPoint : endPoints()) {
			ILinkType type = endPoint.getLinkType();
			IEndPointDescriptor other = endPoint == type.getSourceEndPointDescriptor() ? type.getTargetEndPointDescriptor() : type.getSourceEndPointDescriptor();
			if (other.getReferencedItemType() == IWorkItem.ITEM_TYPE || WorkItemLinkTypes.isSymmetric(type))
				result.add(endPoint);
		}
		return result;
	}

	/** Both ends of each registered link type (one of a symmetric type), the types ordered by id. */
	private static List<IEndPointDescriptor> endPoints() {
		List<ILinkType> types = new ArrayList<ILinkType>(ILinkTypeRegistry.INSTANCE.allEntries());
		types.sort(Comparator.comparing(ILinkType::getLinkTypeId));
		List<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
		for (ILinkType type : types) {
			result.add(type.getTargetEndPointDescriptor());
			if (!WorkItemLinkTypes.isSymmetric(type))
				result.add(type.getSourceEndPointDescriptor());
		}
		return result;
	}

	/**
	 * The elements as links: an item handle becomes a URIReference to its URI (by number for work
	 * items) labelled with the item's name; other elements stay as they are. An item that cannot be
	 * read stays a handle.
	 */
	public static List<Object> createURIReferences(IAuditableClient client, List<?> elements) {
		List<Object> result = new ArrayList<Object>();
		for (Object element : elements) {
			if (element instanceof IItemHandle && ((IItemHandle) element).getOrigin() instanceof ITeamRepository) {
				IItemHandle handle = (IItemHandle) element;
				try {
					Object item = client.resolveAuditable((com.ibm.team.repository.common.IAuditableHandle) handle, ItemProfile.createFullProfile(handle.getItemType()), null);
					String label = item instanceof IWorkItem ? ((IWorkItem) item).getId() + ": " + ((IWorkItem) item).getHTMLSummary().getPlainText() : String.valueOf(item); //$NON-NLS-1$
					URIReference reference = new URIReference(label, label, Location.namedLocation((IItemHandle) item, ((ITeamRepository) handle.getOrigin()).getRepositoryURI()).toAbsoluteUri());
					result.add(reference);
					continue;
				} catch (TeamRepositoryException e) {
					// keep the handle
				}
			}
			result.add(element);
		}
		return result;
	}
}
