// Stand-in for the team platform's queryable attribute label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.queries;

public abstract class QueryableAttributeLabelProvider extends org.eclipse.jface.viewers.LabelProvider implements org.eclipse.jface.viewers.IViewerLabelProvider {

    /** The attribute the element stands for, or null. */
    protected com.ibm.team.workitem.common.expression.IQueryableAttribute getQueryableAttribute(Object element) {
        return element instanceof com.ibm.team.workitem.common.expression.IQueryableAttribute ? (com.ibm.team.workitem.common.expression.IQueryableAttribute) element : null;
    }

    /** The label of an attribute; by default its display name. */
    protected String getAttributeLabel(com.ibm.team.workitem.common.expression.IQueryableAttribute attribute) {
        return attribute.getDisplayName();
    }

    @Override
    public String getText(Object element) {
        com.ibm.team.workitem.common.expression.IQueryableAttribute attribute = getQueryableAttribute(element);
        return attribute != null ? getAttributeLabel(attribute) : super.getText(element);
    }

    public void updateLabel(org.eclipse.jface.viewers.ViewerLabel label, Object element) {
        label.setText(getText(element));
        label.setImage(getImage(element));
    }

    /** Labels a cell of a column viewer. */
    public void updateCell(org.eclipse.jface.viewers.ViewerCell cell) {
        cell.setText(getText(cell.getElement()));
        cell.setImage(getImage(cell.getElement()));
    }
}
