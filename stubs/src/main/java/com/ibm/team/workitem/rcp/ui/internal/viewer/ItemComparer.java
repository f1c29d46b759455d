// Stand-in for the team platform's item comparer (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import java.util.Objects;

import org.eclipse.jface.viewers.IElementComparer;

public class ItemComparer implements IElementComparer {

    @Override
    public boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    @Override
    public int hashCode(Object element) {
        return Objects.hashCode(element);
    }
}
