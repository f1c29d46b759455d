// Stand-in for the team platform's item viewer content provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.feed.ui.internal.itemview;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

import com.ibm.team.jface.itemview.ItemViewer;

/** The items of the input (an array or a collection); the children of an item are the lines of its preview. */
public class ItemViewerContentProvider implements ITreeContentProvider {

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
        return parentElement instanceof String ? new Object[0] : ItemViewer.getLines(parentElement);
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
