// Stand-in for the team platform's queryable attribute path (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.util.LinkedList;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

public class QueryableAttributePath {

	// Stand-in: the identifiers from a top-level attribute down to an attribute, joined with '/'.
	private static final String SEPARATOR = "/"; //$NON-NLS-1$

	public static String createPathString(IQueryableAttribute attribute) {
		LinkedList<String> path = new LinkedList<String>();
		for (IQueryableAttribute a = attribute; a != null; a = a.getParent())
			path.addFirst(a.getIdentifier());
		return createPathString(path.toArray(new String[path.size()]));
	}

	public static String createPathString(String[] identifiers) {
		return String.join(SEPARATOR, identifiers);
	}
}
