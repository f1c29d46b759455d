// Stand-in for the team platform's item viewer content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.feed.ui.internal.itemview;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class ItemViewerContentProvider implements IStructuredContentProvider {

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
}
