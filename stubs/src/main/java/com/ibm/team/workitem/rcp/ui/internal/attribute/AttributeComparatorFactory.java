// Stand-in for the team platform's attribute comparator factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import java.util.Comparator;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

public class AttributeComparatorFactory {

	/** Orders values of the attribute by their labels, ignoring case (numbers and dates by value). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Comparator<Object> createComparator(IQueryableAttribute attribute) {
		final org.eclipse.jface.viewers.LabelProvider labels = AttributeLabelProviderFactory.createLabelProvider(attribute, false);
		return new Comparator<Object>() {
			public int compare(Object a, Object b) {
				if ((a instanceof Number || a instanceof java.util.Date) && a.getClass() == b.getClass())
					return ((Comparable) a).compareTo(b);
				return labels.getText(a).compareToIgnoreCase(labels.getText(b));
			}
		};
	}

	/** Orders the values of a work item attribute as the values of a queryable attribute are ordered. */
	public static Comparator<Object> createComparator(com.ibm.team.workitem.common.model.IAttribute attribute) {
		return createComparator((com.ibm.team.workitem.common.expression.IQueryableAttribute) null);
	}
}
