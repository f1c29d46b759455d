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

    /** True when the event is about the work item. */
    public boolean affects(IWorkItemHandle workItem) {
        return workItem != null && workItem.sameItemId(fWorkItem);
    }
}
