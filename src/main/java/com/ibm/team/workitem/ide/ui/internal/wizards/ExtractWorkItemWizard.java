package com.ibm.team.workitem.ide.ui.internal.wizards;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.ExtractWorkItemOperation;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;
import com.ibm.team.workitem.rcp.ui.internal.wizards.IExtractWorkItemWizardContext;
import com.ibm.team.workitem.rcp.ui.internal.wizards.INewWorkItemWizardContext;
import com.ibm.team.workitem.rcp.ui.internal.wizards.LinkTypePage;
import com.ibm.team.workitem.rcp.ui.internal.wizards.SelectProjectAreaWizardPage;
import com.ibm.team.workitem.rcp.ui.internal.wizards.SelectWorkItemAttributesWizardPage;
import com.ibm.team.workitem.rcp.ui.internal.wizards.SelectWorkItemTypeWizardPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard to extract a work item.
 *
 * @see IExtractWorkItemWizardContext
 * @see ExtractWorkItemOperation
 *
 */
public class ExtractWorkItemWizard extends Wizard implements INewWorkItemWizardContext, IExtractWorkItemWizardContext {

    private final static String DIALOG_SETTINGS_KEY = "extractWorkItem"; //$NON-NLS-1$

    private final static String LINK_TYPE_KEY = "linkType"; //$NON-NLS-1$

    private final static String END_POINT_KEY = "endPoint"; //$NON-NLS-1$

    private final static String WORK_ITEM_TYPE_KEY = "workItemType"; //$NON-NLS-1$

    private IDialogSettings fDialogSettings;

    private IProjectAreaHandle fProjectArea;

    private IWorkItemType fType;

    private String fTypeId;

    private Set<String> fCopyProperties = new HashSet<String>();

    private ExtractWorkItemOperation fOperation;

    private LinkTypePage fLinkTypePage;

    private SelectWorkItemAttributesWizardPage fAttributesPage;

    /**
     * Creates a new wizard with the specified context and operation. The {@link #setType(IWorkItemType) work item type}
     * is not set immediately.
     *
     * @param projectArea the initial Project Area of the new work item (may be different from source project
     *            area)
     * @param operation the operation for creating the extracted work item
     */
    public ExtractWorkItemWizard(IProjectAreaHandle projectArea, ExtractWorkItemOperation operation) {
        this(projectArea, operation, null);
    }

    /**
     * Creates a new wizard with the specified context and operation. Optionally the new work item type can also be set
     * immediately.
     *
     * @param projectArea the initial Project Area of the new work item (may be different from source project
     *            area)
     * @param operation the operation for creating the extracted work item
     * @param type the new work item type, or <code>null</code>
     */
    public ExtractWorkItemWizard(IProjectAreaHandle projectArea, ExtractWorkItemOperation operation, IWorkItemType type) {
        fProjectArea = projectArea;
        fOperation = operation;

        if (type != null) {
            setType(type);
        }

        // Starts from every attribute the operation copies by default; the set is a fresh copy, so
        // the wizard's edits do not touch the operation until finish.
        setCopyProperties(new HashSet<String>(Arrays.asList(fOperation.getCopyAttributes())));

        setWindowTitle(Messages.ExtractWorkItemWizard_EXTRACT_WORKITEM_WINDOW_TITLE);
        setNeedsProgressMonitor(true);
    }

    public IProjectAreaHandle getProjectArea() {
        return fProjectArea;
    }

    public void setProjectArea(IProjectAreaHandle projectArea) {
        // Changing the project area clears the chosen type and resets the copy set, since types
        // and attributes belong to one area. Setting the same area again keeps both.
        if (!equals(fProjectArea, projectArea)) {
            setType(null);
            setCopyProperties(new HashSet<String>(Arrays.asList(fOperation.getCopyAttributes())));
        }

        fProjectArea = projectArea;
    }

    /**
     * Null-tolerant identity check: two nulls are equal, null against a handle is not, and
     * otherwise items are compared by id rather than by object.
     */
    private boolean equals(IItemHandle h1, IItemHandle h2) {
        if (h1 == null) {
            if (h2 == null) {
                return true;
            }

            return false;
        }

        return h1.sameItemId(h2);
    }

    /**
     * Only areas from the same origin (repository) as the current area are offered. The comparison
     * is by reference. The current area must be set, or this throws.
     */
    public List<IProjectAreaHandle> getAvailableProjectAreas() {
        List<IProjectAreaHandle> areas = new ArrayList<IProjectAreaHandle>(ProjectAreaPicker
                .getAllConnectedProjectAreas(true));

        Iterator<IProjectAreaHandle> iter = areas.iterator();
        while (iter.hasNext()) {
            if (iter.next().getOrigin() != fProjectArea.getOrigin()) {
                iter.remove();
            }
        }

        return areas;
    }

    public IWorkItemType getType() {
        return fType;
    }

    public String getTypeId() {
        return fTypeId;
    }

    /**
     * Sets the new work item type.
     *
     * @param type the work item type
     */
    public void setType(IWorkItemType type) {
        fType = type;

        if (type != null) {
            fTypeId = type.getIdentifier();
        }
    }

    public Set<String> getCopyProperties() {
        return fCopyProperties;
    }

    private void setCopyProperties(Set<String> properties) {
        fCopyProperties = properties;
    }

    /**
     * Adds a property to copy.
     *
     * @param property the property to copy.
     */
    public void addCopyProperty(String property) {
        fCopyProperties.add(property);
    }

    /**
     * Removes a property to not copy.
     *
     * @param property the property to not copy.
     */
    public void removeCopyProperty(String property) {
        fCopyProperties.remove(property);
    }

    // Starts on the attributes page when type and end point are already known
    public IWizardPage getStartingPage() {
        // Skips the link and type pages only when both are already known, for example when the
        // constructor was given a type and the operation has an end point.
        if (fType != null && fOperation.getEndPoint() != null) {
            return fAttributesPage;
        }
        return fLinkTypePage;
    }

    public void addPages() {
        addPage(new SelectProjectAreaWizardPage(this));

        fLinkTypePage = new LinkTypePage(false, new IEndPointDescriptor[] {
                WorkItemEndPoints.DUPLICATE_OF_WORK_ITEM, WorkItemEndPoints.DUPLICATE_WORK_ITEM });
        fLinkTypePage.setEndPoint(fOperation.getEndPoint());
        addPage(fLinkTypePage);

        addPage(new SelectWorkItemTypeWizardPage(this));

        fAttributesPage = new SelectWorkItemAttributesWizardPage(this, this, fOperation.getSourceItem(), fOperation
                .getParent(), Arrays.asList(new String[] { IWorkItem.SUMMARY_PROPERTY, IWorkItem.DESCRIPTION_PROPERTY }));
        addPage(fAttributesPage);

        // Runs after the pages exist because it writes the remembered end point into the link type
        // page.
        loadSettings();
    }

    @Override
    public boolean canFinish() {
        // Pages alone cannot finish without both a project area and a type.
        return fProjectArea != null && fType != null && super.canFinish();
    }

    public boolean performFinish() {
        // The page holds the end point as seen from the source item. The operation gets the
        // opposite end of the same link type, so the new item takes the other side of the link.
        IEndPointDescriptor selectedEndPoint = fLinkTypePage.getEndPoint();
        if (selectedEndPoint != null) {
            if (selectedEndPoint.isSource()) {
                selectedEndPoint = selectedEndPoint.getLinkType().getTargetEndPointDescriptor();
            } else {
                selectedEndPoint = selectedEndPoint.getLinkType().getSourceEndPointDescriptor();
            }
        }
        fOperation.setEndPoint(selectedEndPoint);
        fOperation.setCopyProperties(fCopyProperties.toArray(new String[fCopyProperties.size()]));
        fOperation.runInJob(fType);

        storeSettings();

        return true;
    }

    private void loadSettings() {
        fDialogSettings = WorkItemIDEUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS_KEY);
        if (fDialogSettings != null) {
            // A remembered link is applied only when the operation supplied no end point, and only
            // if its link type is still registered.
            if (fLinkTypePage.getEndPoint() == null && fDialogSettings.get(LINK_TYPE_KEY) != null) {
                String linkTypeId = fDialogSettings.get(LINK_TYPE_KEY);
                if (ILinkTypeRegistry.INSTANCE.isRegistered(linkTypeId)) {
                    ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
                    // A missing end-point flag defaults to the target end.
                    boolean isTarget = fDialogSettings.get(END_POINT_KEY) != null ? fDialogSettings
                            .getBoolean(END_POINT_KEY)
                            : true;

                    fLinkTypePage.setEndPoint(isTarget ? linkType.getTargetEndPointDescriptor() : linkType
                            .getSourceEndPointDescriptor());
                }
            }

            // Only the id is restored. An explicit type passed in wins over the remembered one.
            if (fType == null) {
                fTypeId = fDialogSettings.get(WORK_ITEM_TYPE_KEY);
            }
        }
    }

    private void storeSettings() {
        // The section is created on the first finish only. Later runs reuse the section found by
        // loadSettings.
        if (fDialogSettings == null) {
            fDialogSettings = WorkItemIDEUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS_KEY);
        }

        IEndPointDescriptor endPoint = fLinkTypePage.getEndPoint();
        fDialogSettings.put(LINK_TYPE_KEY, endPoint != null ? endPoint.getLinkType().getLinkTypeId() : null);
        // True only when the chosen end point is the target end of its link type. It is false when
        // no end point is chosen.
        fDialogSettings.put(END_POINT_KEY, endPoint != null && endPoint == endPoint.getLinkType()
                .getTargetEndPointDescriptor());

        // If the type was cleared after a project area change, the id stored here is the last one
        // set, not necessarily the current type.
        fDialogSettings.put(WORK_ITEM_TYPE_KEY, fTypeId);
    }

}
