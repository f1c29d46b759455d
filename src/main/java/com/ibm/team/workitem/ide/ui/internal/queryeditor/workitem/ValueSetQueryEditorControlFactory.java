/*
 * Chooses the value set condition control for attributes whose type is smallString or
 * mediumString. createConditionControl asks supports first and returns null for any other type, so
 * callers must handle a null control.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IDefaultQueryEditorControlFactory;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.ValueSetConditionControl;

/**
 * Provides a value set condition control for small and medium string
 * attributes
 */
public class ValueSetQueryEditorControlFactory implements IDefaultQueryEditorControlFactory {

    public IConditionControl createConditionControl(IControlPresentationDescriptor descriptor) {
        if (supports(descriptor)) {
            return new ValueSetConditionControl(descriptor.getAttribute());
        } else {
            return null;
        }
    }

    public boolean supports(IControlPresentationDescriptor descriptor) {
        final IQueryableAttribute attribute = descriptor.getAttribute();
        final String attributeType = attribute.getAttributeType();
        // Only these two type names pass, compared by exact, case-sensitive equality; any other
        // type name returns false.
        if (!attributeType.equals("smallString") && !attributeType.equals("mediumString")) //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        return true;
    }
}
