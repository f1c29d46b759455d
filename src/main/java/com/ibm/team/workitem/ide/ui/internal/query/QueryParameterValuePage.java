/*
 * Common base for the query parameter wizard pages, adding to WizardPage a helper that renders an
 * attribute and its parent chain as one display path.
 */
package com.ibm.team.workitem.ide.ui.internal.query;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

public abstract class QueryParameterValuePage extends WizardPage
{
    private static final String ATTRIBUTE_PATH_SEPARATOR = " > "; //$NON-NLS-1$

    public QueryParameterValuePage(String pageName)
    {
        super(pageName);
    }

    public QueryParameterValuePage(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    /**
     * Walks from the attribute up through getParent, prepending each display name, then joins the
     * names with " > ". For example, a child "Owner" under "Parent" gives "Parent > Owner". A null
     * attribute gives an empty string.
     */
    protected String createAttributePath(IQueryableAttribute attribute)
    {
        List<String> path = new ArrayList<String>();
        if (attribute != null)
        {
            for (IQueryableAttribute current = attribute; current != null; current = current.getParent())
            {
                path.add(0, current.getDisplayName());
            }
        }

        String pathStr = ""; //$NON-NLS-1$
        for (Iterator<String> it = path.iterator(); it.hasNext(); /* increment at end */)
        {
            String cur = it.next();
            pathStr += cur;
            if (it.hasNext())
            {
                pathStr += ATTRIBUTE_PATH_SEPARATOR;
            }
        }
        return pathStr;
    }
}
