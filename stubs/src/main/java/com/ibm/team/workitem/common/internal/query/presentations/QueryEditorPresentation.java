// Stand-in for the team platform's query editor presentation (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query.presentations;

import java.util.HashMap;
import java.util.Map;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.query.IQueryType;

/** The query editor configuration of a query type: the control presentation of each attribute (by attribute id). */
public class QueryEditorPresentation {

    private final IQueryType fQueryType;
    private final Map<String, IControlPresentationDescriptor> fDescriptors;

    public QueryEditorPresentation(IQueryType queryType, Map<String, IControlPresentationDescriptor> descriptors) {
        fQueryType = queryType;
        fDescriptors = new HashMap<String, IControlPresentationDescriptor>(descriptors);
    }

    public IQueryType getQueryType() {
        return fQueryType;
    }

    /** The configured presentation of the attribute, or one without presentation id (the default control). */
    public IControlPresentationDescriptor getControlPresentationDescriptor(IQueryableAttribute attribute) {
        IControlPresentationDescriptor descriptor = fDescriptors.get(attribute.getIdentifier());
        return descriptor != null ? descriptor : new ControlPresentationDescriptor(attribute, null, java.util.Collections.<String, String> emptyMap());
    }
}
