// Stand-in for the team platform's work item change event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import java.util.Set;

public class WorkItemChangeEvent extends com.ibm.team.workitem.client.WorkItemEvent {

    // Stand-in: a change of attributes (properties) of a work item's working copy.
    private final IWorkItem fWorkItem;
    private final Set<String> fProperties;

    public WorkItemChangeEvent(IWorkItem workItem, Set<String> properties) {
        super(EventKind.ATTRIBUTE_CHANGE);
        fWorkItem = workItem;
        fProperties = properties;
    }

    public IWorkItem getWorkItem() {
        return fWorkItem;
    }

    /** True when the property (an attribute identifier) changed. */
    public boolean affects(String property) {
        return fProperties.contains(property);
    }

    /** True when the event is about the work item; about a working copy's work item only when it changed that one (another working copy of the item changes apart). */
    public boolean affects(IWorkItemHandle workItem) {
        if (workItem instanceof com.ibm.team.repository.common.model.Auditable && ((com.ibm.team.repository.common.model.Auditable) workItem).isWorkingCopy())
            return workItem == fWorkItem;
        return workItem != null && workItem.sameItemId(fWorkItem);
    }

    /** The details of the changes of some properties (e.g. "references": ReferencesChangeDetails). */
    private final java.util.Map<String, org.eclipse.core.runtime.IAdaptable> fDetails = new java.util.HashMap<String, org.eclipse.core.runtime.IAdaptable>();

    public WorkItemChangeEvent(IWorkItem workItem, Set<String> properties, java.util.Map<String, org.eclipse.core.runtime.IAdaptable> details) {
        this(workItem, properties);
        fDetails.putAll(details);
    }

    /** The details of the property's change, or null when the event has none. */
    public org.eclipse.core.runtime.IAdaptable getAttributeChangeDetails(String property) {
        return fDetails.get(property);
    }


    /** The details of the property's change as the type, or null. */
    public <T> T getAttributeChangeDetails(String property, Class<T> type) {
        org.eclipse.core.runtime.IAdaptable details = fDetails.get(property);
        if (details == null)
            return null;
        return type.isInstance(details) ? type.cast(details) : details.getAdapter(type);
    }

    /** The validation status of each attribute the change validated (by attribute identifier). */
    private final java.util.Map<String, org.eclipse.core.runtime.IStatus> fValidation = new java.util.HashMap<String, org.eclipse.core.runtime.IStatus>();

    public void setValidationStatus(String attributeId, org.eclipse.core.runtime.IStatus status) {
        fValidation.put(attributeId, status);
    }

    /** The validation status of the attribute after the change; OK when the change did not validate it. */
    public org.eclipse.core.runtime.IStatus getValidationStatus(String attributeId) {
        org.eclipse.core.runtime.IStatus status = fValidation.get(attributeId);
        return status != null ? status : org.eclipse.core.runtime.Status.OK_STATUS;
    }

    /** Whether the change touched an attribute that the attribute with the identifier depends on. */
    public boolean affectsDependencies(String attributeId) {
        if (!(fWorkItem.getOrigin() instanceof com.ibm.team.repository.client.ITeamRepository))
            return false;
        com.ibm.team.workitem.common.IWorkItemCommon common = (com.ibm.team.workitem.common.IWorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) fWorkItem.getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class);
        try {
            com.ibm.team.workitem.common.model.IAttribute attribute = common.findAttribute(fWorkItem.getProjectArea(), attributeId, null);
            if (attribute == null)
                return false;
            for (com.ibm.team.workitem.common.model.IAttribute candidate : common.findAttributes(fWorkItem.getProjectArea(), null)) {
                if (fProperties.contains(candidate.getIdentifier())) {
                    for (com.ibm.team.workitem.common.model.IAttributeHandle dependency : attribute.getDependencies())
                        if (dependency.sameItemId(candidate))
                            return true;
                }
            }
        } catch (com.ibm.team.repository.common.TeamRepositoryException e) {
            // the attributes cannot be read: no dependency is known
        }
        return false;
    }

    /** How the property changed: 0 not at all, 2 a comment was added (CommentsChangeDetails), else 1. */
    public int getAttributeChangeType(String property) {
        if (!affects(property))
            return 0;
        return fDetails.get(property) instanceof com.ibm.team.workitem.common.model.CommentsChangeDetails ? 2 : 1;
    }
}
