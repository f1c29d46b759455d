// Stand-in for the team platform's link type wizard page (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Chooses how the new work item is linked to the source one: an end point of a work item to work
 * item link type, seen from the source. The excluded end points are not offered; "no link" is
 * offered only when the link is optional.
 */
public class LinkTypePage extends WizardPage {

    private boolean fOptional;
    private final java.util.List<IEndPointDescriptor> fEndPoints = new ArrayList<IEndPointDescriptor>();
    private IEndPointDescriptor fEndPoint;

    protected LinkTypePage(String pageName) {
        super(pageName);
    }

    public LinkTypePage(boolean optional, IEndPointDescriptor[] excluded) {
        super("linkType"); //$NON-NLS-1$
        fOptional = optional;
        setTitle("Link"); //$NON-NLS-1$
        setDescription("Select how the new work item is linked to this one."); //$NON-NLS-1$
        java.util.List<IEndPointDescriptor> without = Arrays.asList(excluded);
        for (ILinkType type : ILinkTypeRegistry.INSTANCE.allEntries())
            for (IEndPointDescriptor end : new IEndPointDescriptor[] { type.getSourceEndPointDescriptor(), type.getTargetEndPointDescriptor() })
                if (end.getReferencedItemType() == IWorkItem.ITEM_TYPE && !without.contains(end))
                    fEndPoints.add(end);
    }

    public void setEndPoint(IEndPointDescriptor endPoint) {
        fEndPoint = endPoint;
        setPageComplete(fOptional || fEndPoint != null);
    }

    public IEndPointDescriptor getEndPoint() {
        return fEndPoint;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        setControl(composite);
        new Label(composite, SWT.NONE).setText("Link type:"); //$NON-NLS-1$
        final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (fOptional)
            list.add("(no link)"); //$NON-NLS-1$
        for (IEndPointDescriptor end : fEndPoints) {
            list.add(end.getDisplayName());
            if (end == fEndPoint)
                list.select(list.getItemCount() - 1);
        }
        list.addListener(SWT.Selection, e -> {
            int index = list.getSelectionIndex() - (fOptional ? 1 : 0);
            setEndPoint(index >= 0 ? fEndPoints.get(index) : null);
        });
        setPageComplete(fOptional || fEndPoint != null);
    }
}
