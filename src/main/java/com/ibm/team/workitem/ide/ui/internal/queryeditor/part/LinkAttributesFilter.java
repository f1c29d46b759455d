/*
 * Filters viewer contents so that every element is shown except queryable link attributes.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class LinkAttributesFilter extends ViewerFilter {

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return !(element instanceof IQueryableLinkAttribute);

    }

}
