// Stand-in for the team platform's control presentation descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query.presentations;

/** How the query editor shows the condition control of an attribute. */
public interface IControlPresentationDescriptor {

    /** The id of the presentation kind bound to a control factory, or null for the default control. */
    String getPresentationIdentifier();
}
