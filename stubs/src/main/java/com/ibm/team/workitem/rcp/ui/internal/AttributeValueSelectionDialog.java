// Stand-in for the team platform's attribute value selection dialog (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.workitem.common.model.IWorkItem;

import com.ibm.team.workitem.common.model.IAttribute;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class AttributeValueSelectionDialog extends SelectionDialog {

    protected AttributeValueSelectionDialog(Shell parentShell) {
        super(parentShell);
    }

    private IAttribute fAttribute;
    private IWorkItem fWorkItem;
    private org.eclipse.jface.viewers.TableViewer fViewer;

    /** Lets the user choose values of the attribute's value set for the work item (several at once). */
    public AttributeValueSelectionDialog(Shell parentShell, IAttribute attribute, IWorkItem workItem) {
        super(parentShell);
        fAttribute = attribute;
        fWorkItem = workItem;
        setTitle(attribute.getDisplayName());
        setMessage("Select values:"); //$NON-NLS-1$
    }

    @Override
    protected org.eclipse.swt.widgets.Control createDialogArea(org.eclipse.swt.widgets.Composite parent) {
        org.eclipse.swt.widgets.Composite area = (org.eclipse.swt.widgets.Composite) super.createDialogArea(parent);
        createMessageArea(area);
        fViewer = new org.eclipse.jface.viewers.TableViewer(area, org.eclipse.swt.SWT.MULTI | org.eclipse.swt.SWT.BORDER | org.eclipse.swt.SWT.V_SCROLL);
        fViewer.getControl().setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.FILL, true, true));
        fViewer.setContentProvider(org.eclipse.jface.viewers.ArrayContentProvider.getInstance());
        final java.util.Map<Object, String> names = new java.util.HashMap<Object, String>();
        Object[] values = new Object[0];
        try {
            com.ibm.team.workitem.common.IAuditableCommon common = (com.ibm.team.workitem.common.IAuditableCommon) ((com.ibm.team.repository.client.ITeamRepository) fAttribute.getOrigin()).getClientLibrary(com.ibm.team.workitem.client.IAuditableClient.class);
            values = fAttribute.getValueSet(common, fWorkItem, null);
            com.ibm.team.workitem.common.IWorkItemCommon workItemCommon = (com.ibm.team.workitem.common.IWorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) fAttribute.getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class);
            com.ibm.team.workitem.common.model.IEnumeration<?> enumeration = workItemCommon.resolveEnumeration(fAttribute, null);
            if (enumeration != null) {
                for (com.ibm.team.workitem.common.model.ILiteral literal : enumeration.getEnumerationLiterals())
                    names.put(literal.getIdentifier2(), literal.getName());
            }
        } catch (com.ibm.team.repository.common.TeamRepositoryException e) {
            setMessage(e.getMessage());
        }
        final org.eclipse.jface.viewers.LabelProvider labels = com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory.createLabelProvider(fAttribute, false);
        fViewer.setLabelProvider(new org.eclipse.jface.viewers.LabelProvider() {
            @Override
            public String getText(Object element) {
                return names.containsKey(element) ? names.get(element) : labels.getText(element);
            }
        });
        fViewer.setInput(values);
        return area;
    }

    @Override
    protected void okPressed() {
        setResult(((org.eclipse.jface.viewers.IStructuredSelection) fViewer.getSelection()).toList());
        super.okPressed();
    }

    /** The chosen values (after OK). */
    public org.eclipse.jface.viewers.IStructuredSelection getSelection() {
        Object[] result = getResult();
        return result == null ? org.eclipse.jface.viewers.StructuredSelection.EMPTY : new org.eclipse.jface.viewers.StructuredSelection(result);
    }
}
