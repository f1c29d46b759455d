// Stand-in for the team platform's queryable attributes (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import java.util.Comparator;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.internal.expression.WorkItemQueryAttributeFactory;
import com.ibm.team.workitem.common.model.IWorkItem;

public class QueryableAttributes {

	// Stand-in: the queryable attributes of each kind of item (work items only).
	private static final IQueryableAttributeFactory WORK_ITEM_FACTORY = new WorkItemQueryAttributeFactory();

	/** The factory of the attributes of the item type, or null when its items cannot be queried. */
	public static IQueryableAttributeFactory getFactory(IItemType itemType) {
		return itemType == IWorkItem.ITEM_TYPE ? WORK_ITEM_FACTORY : null;
	}

	/** Orders attributes by display name, ignoring case. */
	public static Comparator<IQueryableAttribute> createComparator() {
		return new Comparator<IQueryableAttribute>() {
			public int compare(IQueryableAttribute a, IQueryableAttribute b) {
				return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
			}
		};
	}
}
