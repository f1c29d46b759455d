// Stand-in for the team platform's queryable attribute selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.queries;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

/** Lets the user choose attributes from a tree of queryable attributes (the input: a list of attributes). */
public class QueryableAttributeSelectionDialog extends ElementTreeSelectionDialog {

    public QueryableAttributeSelectionDialog(Shell parentShell, ILabelProvider labelProvider) {
        super(parentShell, labelProvider, new QueryableAttributeContentProvider());
        setAllowMultiple(true);
    }

    /** The attributes chosen when the dialog was closed with OK. */
    public List<IQueryableAttribute> getSelectedAttributes() {
        List<IQueryableAttribute> result = new ArrayList<IQueryableAttribute>();
        Object[] selected = getResult();
        if (selected != null)
            for (Object element : selected)
                if (element instanceof IQueryableAttribute)
                    result.add((IQueryableAttribute) element);
        return result;
    }
}
