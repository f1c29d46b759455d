// Stand-in for the team platform's resolved work item (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public class ResolvedWorkItem {

	// Stand-in: a work item's working copy with the attributes it has and its workflow; item values
	// (handles) are read resolved to their items, from the repository's cache or store.
	private final WorkItemWorkingCopy fWorkingCopy;
	private List<IAttribute> fAttributes = new ArrayList<IAttribute>();
	private IWorkflowInfo fWorkflowInfo;

	public ResolvedWorkItem(WorkItemWorkingCopy workingCopy) {
		fWorkingCopy = workingCopy;
	}

	/** Finds the attributes of the work item and its workflow. */
	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItem workItem = fWorkingCopy.getWorkItem();
		IWorkItemClient client = (IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		fProjectAttributes = ((WorkItemCommon) client).findAttributes(workItem.getProjectArea(), monitor);
		fAttributesKey = null;
		fWorkflowInfo = ((WorkItemCommon) client).findWorkflowInfo(workItem, monitor);
	}

	/** The attributes of the project area; the work item's are those it has now (they change with its type). */
	private List<IAttribute> fProjectAttributes = new ArrayList<IAttribute>();
	private List<Object> fAttributesKey;

	public IWorkItem getWorkItem() {
		return fWorkingCopy.getWorkItem();
	}

	public synchronized List<IAttribute> getAttributes() {
		IWorkItem workItem = getWorkItem();
		List<Object> key = java.util.Arrays.asList(workItem, workItem.getWorkItemType(), new ArrayList<Object>(((com.ibm.team.repository.common.model.Auditable) workItem).getListProperty(IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY)));
		if (!key.equals(fAttributesKey)) {
			List<IAttribute> attributes = new ArrayList<IAttribute>();
			for (IAttribute attribute : fProjectAttributes)
				if (workItem.hasAttribute(attribute))
					attributes.add(attribute);
			fAttributes = attributes;
			fAttributesKey = key;
		}
		return fAttributes;
	}

	public IAttribute findAttribute(String attributeId) {
		for (IAttribute attribute : getAttributes())
			if (attribute.getIdentifier().equals(attributeId))
				return attribute;
		return null;
	}

	public IAttribute findAttribute(Identifier<IAttribute> attributeId) {
		return attributeId == null ? null : findAttribute(attributeId.getStringIdentifier());
	}

	public boolean contains(String attributeId) {
		return findAttribute(attributeId) != null;
	}

	public IWorkflowInfo getWorkflowInfo() {
		return fWorkflowInfo;
	}

	public Object getValue(String attributeId) {
		IAttribute attribute = findAttribute(attributeId);
		return attribute == null ? null : getValue(attribute);
	}

	/** The value of the attribute, with item handles resolved to their items and a literal id to its literal. */
	public Object getValue(IAttribute attribute) {
		return literal(attribute, resolve(getWorkItem().getValue(attribute)));
	}

	/** The literal (archived ones too) of the attribute's enumeration that the value identifies, else the value. */
	@SuppressWarnings("unchecked")
	private Object literal(IAttribute attribute, Object value) {
		if (!(value instanceof Identifier))
			return value;
		try {
			IEnumeration<? extends ILiteral> enumeration = ((WorkItemCommon) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class)).resolveEnumeration(attribute, null);
			ILiteral literal = enumeration == null ? null : enumeration.findEnumerationLiteral((Identifier<? extends ILiteral>) value, true);
			return literal != null ? literal : value;
		} catch (TeamRepositoryException e) {
			return value;
		}
	}

	/** The value with its item handles (also those in a collection) resolved to their items. */
	public Object resolve(Object value) {
		if (value instanceof IAuditableHandle && !(value instanceof com.ibm.team.repository.common.IAuditable)) {
			IAuditableHandle handle = (IAuditableHandle) value;
			IAuditableClient client = (IAuditableClient) fWorkingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
			Object item = client.findCachedAuditable(handle, ItemProfile.createFullProfile(handle.getItemType()));
			if (item == null) {
				try {
					item = client.resolveAuditable(handle, ItemProfile.createFullProfile(handle.getItemType()), null);
				} catch (TeamRepositoryException e) {
					item = null;
				}
			}
			return item != null ? item : value;
		}
		if (value instanceof Collection) {
			List<Object> result = new ArrayList<Object>();
			for (Object element : (Collection<?>) value)
				result.add(resolve(element));
			return result;
		}
		return value;
	}

	/**
	 * The value the attribute has when it is not set (its null literal, unassigned item, empty
	 * text...), resolved like getValue; null when the repository cannot say.
	 */
	public Object getNullValue(IAttribute attribute) {
		IAuditableClient client = (IAuditableClient) fWorkingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
		try {
			return literal(attribute, resolve(attribute.getNullValue(client, null)));
		} catch (TeamRepositoryException e) {
			return null;
		}
	}
}
