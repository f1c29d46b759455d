/*
 * Supplies display strings for one attribute condition: the attribute name, the localized operator
 * name, and one label per stored value. ConditionSelectionDomainAdapter reads these to build hover
 * HTML.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.IAttributeLabelProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides the operator, value selection for a given attribute to show the details of a work item
 * attribute in hover information or in the query condition's title area.
 */
public class ConditionSelectionProvider {
	
	private final IAttributeLabelProvider fLabelProvider;
	private final EditableAttributeExpression fExpression;
	
	public ConditionSelectionProvider(EditableAttributeExpression expression) {
		fExpression = expression;
		// The label provider is chosen once, for the attribute the expression has at construction.
		fLabelProvider = AttributeLabelProviderFactory.createLabelProvider(expression.getAttribute());
	}
	
	public String getAttributeLabel() {
		return fExpression.getAttribute().getDisplayName();
	}
	
	public String getOperatorLabel() {
		return fExpression.getOperator().getDisplayName(LocalizationContext.getDefault());
	}
	
	/**
	 * Labels follow the iteration order of the stored values. Variables show their own display
	 * name, and any other value is rendered by the label provider.
	 */
	public List<String> getSelection() {
		List<String> result = new ArrayList<String>();
		Iterator<?> it = fExpression.getValues().iterator();
		while (it.hasNext()) {
			Object cur = it.next();
			if (cur instanceof IAttributeVariable<?>) {
				result.add(((IAttributeVariable<?>) cur).getDisplayName());
			} else {
				result.add(fLabelProvider.getText(cur));
			}
		}
		return result;
	}
	
}
