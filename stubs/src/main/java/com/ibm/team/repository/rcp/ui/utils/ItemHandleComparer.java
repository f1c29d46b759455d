// Stand-in for the team platform's item handle comparer (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.rcp.ui.utils;

import java.util.Objects;

import org.eclipse.jface.viewers.IElementComparer;

public class ItemHandleComparer implements IElementComparer {

    @Override
    public boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    @Override
    public int hashCode(Object element) {
        return Objects.hashCode(element);
    }
}
