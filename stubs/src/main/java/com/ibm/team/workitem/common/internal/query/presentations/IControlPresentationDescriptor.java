// Stand-in for the team platform's control presentation descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query.presentations;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

/** How the query editor shows the condition control of an attribute. */
public interface IControlPresentationDescriptor {

    /** The id of the presentation kind bound to a control factory, or null for the default control. */
    String getPresentationIdentifier();

    /** The attribute whose condition control this describes. */
    IQueryableAttribute getAttribute();

    boolean hasConfigurationValue(String key);

    /** The configured value, or null. */
    String getConfigurationValue(String key);

    /** The configured value read as a boolean (false when missing). */
    boolean getBooleanConfigurationValue(String key);

    void setConfigurationValue(String key, String value);
}
