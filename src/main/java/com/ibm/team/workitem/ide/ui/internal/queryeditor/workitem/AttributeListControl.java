/*
 * Configures a table viewer control to list the possible values of one queryable attribute. Values
 * come from an attribute value-set input provider, and null-aware array content providers feed
 * both the table and its popup. A comparator and label providers built for the attribute set the
 * order and display of the entries.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.NullAwareArrayContentProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TableViewerControl;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;

public class AttributeListControl extends TableViewerControl {
	public AttributeListControl(IQueryableAttribute attribute) {
		setInputProvider(new AttributeValueSetInputProvider(attribute));
		setContentProvider(new NullAwareArrayContentProvider());
		setPopupContentProvider(new NullAwareArrayContentProvider());
		setComparator(AttributeComparatorFactory.createComparator(attribute));
		setLabelProvider(AttributeLabelProviderFactory.createLabelProvider(attribute, false));
		setPopupLabelProvider(AttributeLabelProviderFactory.createLabelProvider(attribute, false));
	}
}
