// Stand-in for the team platform's collection utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

	/** A copy of the list without its null elements (e.g. the items that could not be resolved). */
	public static <T> List<T> removeNulls(List<T> list) {
		List<T> result = new ArrayList<T>(list.size());
		for (T element : list)
			if (element != null)
				result.add(element);
		return result;
	}
}
