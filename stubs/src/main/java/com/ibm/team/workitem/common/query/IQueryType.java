// Stand-in for the team platform's query type (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;
import java.net.URL;

import com.ibm.team.repository.common.IItemType;

/** A kind of query (for example work item queries): its id and the type of item it finds. */
public interface IQueryType {

    String getIdentifier();

    IItemType getQueryItemType();

    String getDisplayName();

    /** The icon of the queries of this type, or null. */
    URL getIconURL();
}
