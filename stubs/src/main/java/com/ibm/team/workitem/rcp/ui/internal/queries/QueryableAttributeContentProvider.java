// Stand-in for the team platform's queryable attribute content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.queries;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class QueryableAttributeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Object[]) {
            return (Object[]) inputElement;
        }
        if (inputElement instanceof Collection<?>) {
            return ((Collection<?>) inputElement).toArray();
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
