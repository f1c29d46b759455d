// Stand-in for the team platform's item comparer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import java.util.Objects;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.jface.viewers.IElementComparer;

public class ItemComparer implements IElementComparer {

    @Override
    public boolean equals(Object a, Object b) {
        // two handles (or items) of one item are the same element, whatever their state
        if (a instanceof IItemHandle && b instanceof IItemHandle)
            return a == b || ((IItemHandle) a).sameItemId((IItemHandle) b);
        return Objects.equals(a, b);
    }

    @Override
    public int hashCode(Object element) {
        if (element instanceof IItemHandle)
            return Objects.hashCode(((IItemHandle) element).getItemId());
        return Objects.hashCode(element);
    }
}
