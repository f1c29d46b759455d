// Stand-in for the team platform's query type registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

import java.net.URL;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IWorkItem;

public class QueryTypeRegistry {

	// Stand-in: the one kind of query of the stand-in repository, work item queries.
	/** The id of work item queries (IQueryDescriptor.getQueryType()). */
	public static final String WORK_ITEM_QUERY_TYPE = "com.ibm.team.workitem.query.workItem"; //$NON-NLS-1$

	private static final IQueryType WORK_ITEM_QUERIES = new IQueryType() {
		public String getIdentifier() {
			return WORK_ITEM_QUERY_TYPE;
		}

		public IItemType getQueryItemType() {
			return IWorkItem.ITEM_TYPE;
		}

		public String getDisplayName() {
			return "Work Item Query"; //$NON-NLS-1$
		}

		public URL getIconURL() {
			return null;
		}
	};

	/** The query type with the id, or null when there is none. */
	public static IQueryType getQueryType(String identifier) {
		return WORK_ITEM_QUERY_TYPE.equals(identifier) ? WORK_ITEM_QUERIES : null;
	}
}
