/*
 * Shows a query's project area and creator as decorated hyperlinks and its description as an
 * editable multi-line text field, and keeps them in step with the query's working copy. Setting
 * the input, or a change event for any handled attribute other than the description, schedules a
 * job. The job resolves both references in the background and then writes them into the hyperlinks
 * on the UI thread. Description changes flow both ways: typing writes straight to the query
 * descriptor, and descriptor events copy the value back into the field only when it differs.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;
import com.ibm.team.workitem.rcp.ui.internal.util.HyperlinkUtils;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class DetailsPart extends QueryEditorFormPart {

    /**
     * Resolves the references off the UI thread and applies them in runInUI; the resolved items
     * pass between the two steps through the outer fields fProjectArea and fCreator.
     */
    private class ReferenceResolver extends UIUpdaterJob {

        public ReferenceResolver() {
            super(Messages.DetailsPart_RESOLVING_JOB_MESSAGE);
        }

        public IStatus runInBackground(IProgressMonitor monitor) {
            try {
                IQueryDescriptor queryDescriptor = getWorkingCopy().getQueryDescriptor();
                // Both items are resolved through the client library found for the descriptor; a
                // repository failure returns an error status instead of the super result.
                IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(queryDescriptor, IAuditableClient.class);
                fProjectArea = (IProjectArea) client.resolveAuditable(queryDescriptor.getProjectArea(), ItemProfile.PROJECT_AREA_DEFAULT, monitor);
                fCreator = (IContributor) client.resolveAuditable(queryDescriptor.getCreator(), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
                return super.runInBackground(monitor);
            } catch (TeamRepositoryException e) {
                return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.DetailsPart_RESOLVING_JOB_ERROR, e); //$NON-NLS-1$
            }
        }

        public IStatus runInUI(IProgressMonitor monitor) {
            // Runs after the background step and hands the resolved items to the hyperlinks' label
            // providers.
            updateValues();
            return super.runInUI(monitor);
        }
    }

    public static final String PART_ID = "com.ibm.team.query.part.details"; //$NON-NLS-1$
    /**
     * Change events for these three attributes are the ones that reach update.
     */
    private static final String[] HANDLED_ATTRIBUTES = {IQueryDescriptor.PROJECTAREA_PROPERTY, IQueryDescriptor.CREATOR_PROPERTY, IQueryDescriptor.DESCRIPTION_PROPERTY };

    private IProjectArea fProjectArea;
    private IContributor fCreator;
    private HyperlinkUtils.DecoratedHyperlink fProjectAreaLink;
    private HyperlinkUtils.DecoratedHyperlink fCreatorLink;
    private Text fDescription;
    /**
     * The same job instance is scheduled again for every new input or reference change.
     */
    private ReferenceResolver fReferenceResolver = new ReferenceResolver();
    private ModifyListener fDescriptionModifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            modifyDescription(e);
        }
    };

    protected String[] getHandledAttributes() {
        return HANDLED_ATTRIBUTES;
    }

    public void setInput(Object input) {
        // The input is set before scheduling so that the job reads the new working copy.
        super.setInput(input);
        fReferenceResolver.schedule();
    }

    protected void update(WorkingCopyChangeEvent event) {
        // A description change refreshes only the text field; any other handled attribute resolves
        // both references again.
        if (IQueryDescriptor.DESCRIPTION_PROPERTY.equals(event.getAttribute()))
            updateDescription();
        else
            fReferenceResolver.schedule();
    }

    public void createContent(Composite parent) {
        QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
        // Two-column grid: a label and a link for the project area and for the creator, then a
        // description label and a bordered text field that each span both columns.
        parent.setLayout(new GridLayout(2, false));
        GridDataFactory.fillDefaults().grab(true, false).applyTo(parent);

        toolkit.createLabel(parent, Messages.DetailsPart_PROJECT_AREA_LABEL);
        fProjectAreaLink = createDecoratedHyperlink(parent);

        toolkit.createLabel(parent, Messages.DetailsPart_CREATED_BY_LABEL);
        fCreatorLink = createDecoratedHyperlink(parent);

        Label descriptionLabel = toolkit.createLabel(parent, Messages.DetailsPart_DESCRIPTION_LABEL);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(descriptionLabel);

        Composite border = toolkit.createBorder(parent);
        fDescription = toolkit.createText(border, "", SWT.MULTI | SWT.WRAP); //$NON-NLS-1$
        // The length limit is the item type's maximum size for the description property, cast to
        // int.
        fDescription.setTextLimit((int)IQueryDescriptor.ITEM_TYPE.getMaxSize(IQueryDescriptor.DESCRIPTION_PROPERTY));
        fDescription.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        fDescription.addModifyListener(fDescriptionModifyListener);
        // The minimum size is ten characters wide and four lines tall.
        int minWidth = Utils.convertWidthInCharsToPixels(fDescription, 10);
        int minHeight = fDescription.getLineHeight() * 4;
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).hint(minWidth, minHeight).applyTo(border);
    }

    private void modifyDescription(ModifyEvent e) {
        // Every modification writes the whole field text to the descriptor.
        getWorkingCopy().getQueryDescriptor().setDescription(fDescription.getText());
    }

    private void updateDescription() {
        String value = getWorkingCopy().getQueryDescriptor().getDescription();
        // The value is compared before it is set, because setting the text fires the modify
        // listener, which would write the same value back to the descriptor.
        if (!value.equals(fDescription.getText())) {
            fDescription.setText(value);
        }
    }

    private void updateValues() {
        fProjectAreaLink.getControlLabelProvider().setElement(fProjectArea);
        fCreatorLink.getControlLabelProvider().setElement(fCreator);
    }

    private HyperlinkUtils.DecoratedHyperlink createDecoratedHyperlink(Composite parent) {
        // Each link shows the resolving placeholder until updateValues sets its element, and its
        // context menu is registered under this part's ID.
        Hyperlink hyperlink = getSite().getToolkit().createHyperlink(parent, Messages.DetailsPart_RESOLVING_PLACEHOLDER, SWT.NONE);
        HyperlinkUtils.DecoratedHyperlink decoratedHyperlink = HyperlinkUtils.createDecoratedHyperlink(hyperlink);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(decoratedHyperlink.getControlLabelProvider().getControl());
        getSite().registerContextMenu(getId(), decoratedHyperlink.getMenuManager(), decoratedHyperlink.getSelectionProvider());
        return decoratedHyperlink;
    }

}
