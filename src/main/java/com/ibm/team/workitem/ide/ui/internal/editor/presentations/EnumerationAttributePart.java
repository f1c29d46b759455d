/*
 * Shows one enumeration-valued work item attribute in the work item editor, either as read-only
 * text or as a combo whose choices are fetched by a background updater job. setInput takes the
 * working copy from the editor input, registers listeners with the site's adapters, schedules the
 * job and reads the current value into the widget. Picking a combo entry writes its identifier
 * back to the work item, while save events and dependency changes reschedule the job and attribute
 * changes reread the value. After each value load or job run, the combo decoration is recomputed
 * from whether the value lies in the fetched value set. The type attribute is treated specially:
 * its decoration depends on whether the type or team area differs from the base state.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedComboUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.EditableEnumerationCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Holds either fCombo or fReadOnlyText, chosen once in createContent, and most methods check which
 * one is non-null and skip disposed widgets before touching it.
 */
public class EnumerationAttributePart extends AttributePart {

    /**
     * Reacts only to "saved" events, rescheduling the value-set job so the value set and
     * fTeamAreaUnchanged are recomputed after a save.
     */
    private final IWorkingCopyListener fWorkItemListener = new IWorkingCopyListener() {

        public void workingCopyEvent(WorkingCopyEvent event) {
            // fUpdater is only created for the editable combo, so in read-only mode save events
            // are ignored.
            if (fUpdater != null) {
                if (event.hasType("saved")) { //$NON-NLS-1$
                    fUpdater.scheduleDefered();
                }
            }
        }
    };

    private DecoratedCombo fCombo;
    private DecoratedComboUpdaterJob fUpdater;
    private RequiredPropertyLabel fAttributeName;
    private DecoratedFormsText fReadOnlyText;
    private LabelProvider fLabelProvider;
    /**
     * Last flag passed to doUpdateReadOnly; runInUI reads it so that a non-empty value set does
     * not re-enable a combo that was made read-only.
     */
    private boolean fIsDynamicReadOnly;
    /**
     * Written by the updater job's background phase and read by updateWarningDecoration. It starts
     * true, so the type attribute shows no decoration before the first job run.
     */
    private boolean fTeamAreaUnchanged = true;


    /**
     * Only meaningful in combo mode, since it dereferences fCombo. Sets the combo status to OK
     * when the value is valid, otherwise to the status from getDecorationStatus.
     */
    private void updateWarningDecoration() {
        // For the type attribute, no decoration is shown while neither the type nor the team area has changed.
        if (WorkItemAttributes.TYPE.equals(getPresentation().getAttributeId()) && typeUnchanged() && fTeamAreaUnchanged) {
            // The type attribute's value is not checked against the value set here, so an
            // unchanged type on an unchanged team area shows no decoration even if that type is
            // missing from the fetched set.
            fCombo.setStatus(Status.OK_STATUS);
            return;
        }

        Object value = fCombo.getValue();
        if (!isValid(value)) {
            fCombo.setStatus(getDecorationStatus());
        } else {
            fCombo.setStatus(Status.OK_STATUS);
        }
    }

    /*
     * Whether the value is valid, if not we need to flag user.
     */
    private boolean isValid(Object value) {
        // If the enumeration is still fetching valueset from server, then we don't know and can't
        // report it yet.
        if (fCombo.isStillRetrieving()) {
            return true;
        }

        // If we are allowing any value then all values are valid
        if (allowsAnyValue()) {
            return true;
        }
        
        // archived items are always accepted as valid
        if (value instanceof ConfigurationItem && ((ConfigurationItem) value).isArchived()) {
            return true;
        }

        // Each element is tried first with equals, then by identifier when both sides are
        // configuration items.
        Object[] valueSet = fCombo.getValueSet();
        for (Object elem : valueSet) {
            if (elem.equals(value)) {
                return true;
            }

            // if elem is a configuration item id with the same identifier then that's valid
            if (elem instanceof ConfigurationItem && value instanceof ConfigurationItem) {
                ConfigurationItem elemItem = (ConfigurationItem) elem;
                ConfigurationItem valueItem = (ConfigurationItem) value;
                // An element without an identifier cannot match by identifier, only by equals; a
                // null identifier on the value just makes equals return false.
                if (elemItem.getIdentifier() != null &&
                    elemItem.getIdentifier().equals(valueItem.getIdentifier())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Whether the part is read-only is decided once here. Later read-only changes only enable or
     * disable the combo and never swap widgets. The label is created only when isLabelVisible is
     * true, which later code tolerates through null checks on fAttributeName.
     */
    public void createContent(ITeamFormLayout formLayout) {

        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();
        
        if (isLabelVisible()) {
            fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }

        // The manager is tied to the parent composite, so images created for entries are released
        // when that composite is disposed.
        final ResourceManager resManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        
        // Shared by both widgets. Configuration items show their display name, strings show
        // themselves, identifiers show their string form, and anything else shows empty text.
        fLabelProvider = new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ConfigurationItem) {
                    return ((ConfigurationItem) element).getDisplayName();
                }
                if (element instanceof String) {
                    return (String) element;
                }
                if (element instanceof Identifier) {
                    return ((Identifier) element).getStringIdentifier();
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Image getImage(Object element) {
                // Falls back to ImagePool.EMPTY so entries without an icon URL still pass a
                // descriptor.
                ImageDescriptor desc = ImagePool.EMPTY;
                if (element instanceof ConfigurationItem && ((ConfigurationItem) element).getIconURL() != null) {
                    desc = WorkItemUI.getImageDescriptor(((ConfigurationItem) element).getIconURL());
                }
                return JazzResources.getImageWithDefault(resManager, desc);
            }
        };
        
        if (isReadOnly()) {
            // The read-only text gets the same layout slot and width hint as the combo would, so
            // both modes lay out alike.
            fReadOnlyText = new DecoratedFormsText(parent, getSite(), 8, 1, getBackgroundStyle());
            
            initAccessible(fReadOnlyText.getText());
            // necessary to determine whether to widthwrap or not
            Util.addWidthHint(fReadOnlyText.getLayoutControl());
            formLayout.add(fReadOnlyText.getLayoutControl(), "content"); //$NON-NLS-1$
            fReadOnlyText.setLabelProvider(fLabelProvider);
        } else {
            
            // When the presentation's allowAnyValue property is "true", an
            // EditableEnumerationCombo is used instead of the plain combo.
            fCombo = allowsAnyValue() ? (DecoratedCombo) new EditableEnumerationCombo(parent, 8, 1) : new DecoratedCombo(parent, 8, 1);
            
            initAccessible(fCombo.getCombo());
            toolkit.adapt(fCombo, true, false, getBackgroundStyle());
            // necessary to determine whether to widthwrap or not
            Util.addWidthHint(fCombo.getLayoutControl());
            formLayout.add(fCombo.getLayoutControl(), "content"); //$NON-NLS-1$
            fCombo.setLabelProvider(fLabelProvider);
            // Every selection change goes through updateAttribute. That includes the retrieve
            // placeholder entry, which makes updateAttribute reread the stored value instead of
            // writing.
            fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    updateAttribute();
                }
            });

            String providerId = getValueSetProviderId();
            // Without a provider id from the presentation, the common enumeration value set
            // provider is used.
            if (providerId == null) {
                providerId = "com.ibm.team.workitem.common.enumerationValueSetProvider"; //$NON-NLS-1$
            }
            // Create a new updater job
            fUpdater = new DecoratedComboUpdaterJob(NLS.bind(
                    Messages.EnumerationAttributePart_ATTRIBUTE_UPDATE,
                    getAttribute().getDisplayName()), fCombo, getAttribute().getIdentifier(), providerId) {
                
                public IStatus runInBackground(IProgressMonitor m) {
                    // Reset to true first so that when there is no working copy or the lookup
                    // throws, the type decoration is not triggered on team-area grounds.
                    fTeamAreaUnchanged = true;
                    WorkItemWorkingCopyImpl wc = (WorkItemWorkingCopyImpl) getWorkingCopy();
                    if (wc != null) {
                        try {
                            fTeamAreaUnchanged = teamAreaUnchanged(m);
                        } catch (TeamRepositoryException e) {
                            WorkItemIDEUIPlugin.getDefault().log(Messages.EnumerationAttributePart_EXCEPTION_DETERMINING_TEAM_AREA, e);
                        }                        
                    }
                    return super.runInBackground(m);
                }

                // True without a working copy and false when there is no base state. Otherwise it
                // compares the process area found for the current work item with the one found for
                // the base state. It stays true if both handles are the same object, or if both
                // are non-null with the same item id; a null new area against a non-null old one
                // yields false.
                private boolean teamAreaUnchanged(IProgressMonitor m) throws TeamRepositoryException {
                    WorkItemWorkingCopyImpl wc = (WorkItemWorkingCopyImpl) getWorkingCopy();
                    if (wc == null) {
                        return true;
                    }
                    if (wc.getBaseState() == null) {
                        return false;
                    }
                    ITeamRepository repo = wc.getTeamRepository();
                    IWorkItemClient workItemClient = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
                    IProcessAreaHandle newProcArea = workItemClient.findProcessArea(wc.getWorkItem(), m);
                    IProcessAreaHandle oldProcArea = workItemClient.findProcessArea(wc.getBaseState(), m);
                    if (newProcArea != oldProcArea && (newProcArea == null || !newProcArea.sameItemId(oldProcArea))) {
                        return false;
                    }
                    return true;
                }
                
                public IStatus runInUI(IProgressMonitor m) {
                    // The job may finish after the editor closed, so a disposed combo cancels the
                    // UI phase.
                    if (fCombo.getCombo().isDisposed()) {
                        return Status.CANCEL_STATUS;
                    }
                    
                    // disable the combo when there is nothing to choose from
                    if (fComboInput.getValueSet().length == 0 && !allowsAnyValue()) {
                        fCombo.getCombo().setEnabled(false);
                    } else {
                        if (!fIsDynamicReadOnly) {
                            fCombo.getCombo().setEnabled(true);
                        }
                    }
                    IStatus status = super.runInUI(m);
                    // On cancel or error the decoration is not touched here.
                    if (status.getSeverity() != IStatus.CANCEL && status.getSeverity() != IStatus.ERROR) {
                        // adds on its own decoration
                        updateWarningDecoration();
                    }
                    return status;
                }

                // Reads fWorkingCopy at call time, so job runs after a later setInput see the
                // current working copy.
                protected WorkItemWorkingCopy getWorkingCopy() {
                    return fWorkingCopy;
                }
            };
        }
    }

    @Override
    protected void doUpdateReadOnly(boolean readOnly) {
        fIsDynamicReadOnly = readOnly;
        if (fCombo != null && !fCombo.getCombo().isDisposed())
            fCombo.getCombo().setEnabled(!readOnly);
    }
    
    protected void readAttribute() {
        // Stays null when there is no working copy or attribute, or the work item lacks the
        // attribute. If the repository lookup throws, the error is logged and whatever value was
        // assigned by then is shown.
        Object value = null;

        if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            try {
                WorkItemUIWorkingCopy uic = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
                ResolvedWorkItem workItem = uic.getResolvedWorkItem();
                value = workItem.getValue(getAttribute());
                
                // now convert the value into a workitem type, which is how the value set will be provided
                ITeamRepository teamRepository = fWorkingCopy.getTeamRepository();
                IWorkItemClient workItemClient = (IWorkItemClient) teamRepository
                        .getClientLibrary(IWorkItemClient.class);

                if (getAttribute().getIdentifier().equals(IWorkItem.TYPE_PROPERTY)) {
                    Object type = workItemClient.findWorkItemType(fWorkingCopy.getWorkItem().getProjectArea(), (String) value, null);
                    // If no matching type is found, the raw stored value remains, and isValid then
                    // compares it against the value set.
                    if (type != null) {
                        value = type;
                    }
                }

            } catch (TeamRepositoryException e) {
                WorkItemIDEUIPlugin.getDefault().log(Messages.EnumerationAttributePart_EXCEPTION_RETRIEVING_VALUE, e);
            }
        }
        // Only the combo gets its decoration refreshed after the value is set.
        if (fCombo != null) {
            fCombo.setValue(value);
            updateWarningDecoration();
        } else if (fReadOnlyText != null) {
            fReadOnlyText.setValue(value);
        }
    }

    /**
     * Converts both the selected value and the stored value to identifier form with getIdentifier
     * and writes only when they differ, null included. Selecting an entry whose identifier equals
     * the stored one writes nothing, while clearing to null a non-null stored value does write.
     */
    protected void updateAttribute() {

        if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            Object val = getIdentifier(fCombo.getValue());
            if (DecoratedCombo.RETRIEVE_ENTRY.equals(val)) {
                // The retrieve placeholder is not a real value, so the stored value is read back
                // into the combo instead.
                readAttribute();
            } else {
                WorkItemUIWorkingCopy uic = (WorkItemUIWorkingCopy) fWorkingCopy
                .getAdapter(IWorkItemUIWorkingCopy.class);
                ResolvedWorkItem workItem = uic.getResolvedWorkItem();
                Object currentValue = getIdentifier(workItem.getValue(getAttribute()));
                if ((val == null && currentValue != null)
                        || (val != null && !val.equals(currentValue))) {
                    fWorkingCopy.getWorkItem().setValue(getAttribute(), val);
                }
            }
        }
    }

    /**
     * The checks run in sequence, so the output of one can be converted again by the next. A
     * literal becomes its identifier, a work item type becomes its identifier, and an identifier
     * typed to IWorkItemType or a subtype becomes its string form. Any other value, null included,
     * passes through unchanged.
     */
    private Object getIdentifier(Object value) {
        if (value instanceof ILiteral) {
            value = ((ILiteral) value).getIdentifier2();
        }
        if (value instanceof IWorkItemType) {
            value = ((IWorkItemType) value).getIdentifier();
        }
        if (value instanceof Identifier && IWorkItemType.class.isAssignableFrom(((Identifier) value).getType())) {
            value = ((Identifier) value).getStringIdentifier();
        }
        return value;
    }

    /**
     * Focuses whichever widget exists and is not disposed, preferring the combo.
     */
    public void setFocus() {
        if (fCombo != null && !fCombo.getCombo().isDisposed()) {
            fCombo.getCombo().setFocus();
        } else if (fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
            fReadOnlyText.getText().setFocus();
        }
    }

    public void setInput(Object input) {
        // Listeners are removed first so repeated calls never register twice with the site's
        // managers.
        removeListeners();
        // Only a resolved WorkItemEditorInput with an attribute is used. Any other input clears
        // the working copy but leaves the widgets showing their last content.
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {

            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            addListeners();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
            if (fCombo != null && !fCombo.getCombo().isDisposed()) {
                // The value-set fetch is scheduled before the value is read, so readAttribute runs
                // while the combo may still be retrieving, and isValid reports the value as valid
                // until the fetch ends.
                fUpdater.scheduleJob();
                readAttribute();
            } else if (fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
                readAttribute();
            }
        } else {
            fWorkingCopy = null;
        }

    }

    /**
     * Either adapter may be absent from the site, in which case that registration is skipped.
     */
    private void addListeners() {
        UIWorkItemWorkingCopyListener uMgr = (UIWorkItemWorkingCopyListener) getSite().getAdapter(
                UIWorkItemWorkingCopyListener.class);
        if (uMgr != null) {
            uMgr.addListener(fWorkItemListener);
        }
        PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
                PresentationHandlerManager.class);
        if (mgr != null) {
            PresentationDescriptor desc = getPresentation();
            // items in the type value set depend on project area , category, target
            if (getAttribute().getIdentifier().equals(IWorkItem.TYPE_PROPERTY)) {
                desc = Util.addDependencies(desc, IWorkItem.PROJECT_AREA_PROPERTY,
                                                   IWorkItem.CATEGORY_PROPERTY,
                                                   IWorkItem.TARGET_PROPERTY);
            }
            mgr.addPresentationUpdater(fPresentationUpdater, desc);
        }
    }

    /**
     * Listeners are removed and the working copy dropped before the superclass disposes the part.
     */
    public void dispose() {
        removeListeners();
        fWorkingCopy = null;
        super.dispose();
    }

    /**
     * Also called from setInput before any listener was added, so each removal must tolerate an
     * absent registration; getSite may be null at that point.
     */
    private void removeListeners() {
        if (getSite() != null) {
            UIWorkItemWorkingCopyListener uMgr = (UIWorkItemWorkingCopyListener) getSite().getAdapter(
                    UIWorkItemWorkingCopyListener.class);
            if (uMgr != null) {
                uMgr.removeListener(fWorkItemListener);
            }
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
                    PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
        }
    }

    /**
     * Receives callbacks from the presentation handler manager registered in addListeners.
     */
    private final IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

        // Toggles each existing, non-disposed control and passes only those controls to the form
        // relayout.
        public void setVisible(boolean visible) {
            List<Control> changedControls = new ArrayList<Control>();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
                changedControls.add(fAttributeName.getLayoutControl());
            }
            if (fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
                TeamFormUtil.setVisible(fReadOnlyText.getLayoutControl(), visible);
                changedControls.add(fReadOnlyText.getLayoutControl());
            }
            if (fCombo != null && !fCombo.getLayoutControl().isDisposed()) {
                TeamFormUtil.setVisible(fCombo.getLayoutControl(), visible);
                changedControls.add(fCombo.getLayoutControl());
            }
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }

        public void setRequired(boolean required) {
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setRequired(required);
            }
        }

        public void setReadOnly(boolean isReadOnly) {
            updateReadOnly(isReadOnly);
        }

        // The changed ids are ignored; any dependency change triggers a deferred refetch, but only
        // in combo mode.
        public void dependencyChanged(List<String> dependentIds) {
            if (fUpdater != null && fCombo != null && !fCombo.getCombo().isDisposed()) {
                fUpdater.scheduleDefered();
            }
        }

        // An OK status restores the part's own validity decoration rather than clearing it, while
        // any other status replaces it.
        public void setStatus(IStatus status) {
            if (fCombo != null && !fCombo.getLayoutControl().isDisposed()) {
                if (status.isOK()) {
                    updateWarningDecoration();
                } else {
                    // shows the given status as decoration
                    fCombo.setStatus(status);
                }
            }
        }

        @Override
        public void attributeChanged(WorkItemChangeEvent event) {
            readAttribute();
        }
    };

    /**
     * Resolved against the current working copy, so it can differ after setInput and may be null,
     * which setInput and readAttribute check.
     */
    public IAttribute getAttribute() {
        return getAttribute(fWorkingCopy);
    }

    /**
     * Same shape as the job's team-area check: true without a working copy, false without a base
     * state, otherwise a null-tolerant comparison of the type id strings. Two equal but distinct
     * strings count as unchanged, and null against null is unchanged.
     */
    private boolean typeUnchanged() {
        WorkItemWorkingCopyImpl wc = (WorkItemWorkingCopyImpl) fWorkingCopy;
        if (wc == null) {
            return true;
        }
        
        if (wc.getBaseState() == null) {
            return false;
        }
        
        String newType = wc.getWorkItem().getWorkItemType();
        String oldType = wc.getBaseState().getWorkItemType();
        if (newType != oldType && (newType == null || !newType.equals(oldType))) {
            return false;
        }
        return true;
    }

    /**
     * The type attribute gets a warning, choosing the message in order: new item, changed type,
     * otherwise reassigning. Other attributes get an error status. For the type attribute this is
     * reached only when the type or team area changed, so the reassigning message covers a changed
     * team area with an unchanged type.
     */
    private IStatus getDecorationStatus() {
        if (WorkItemAttributes.TYPE.equals(getPresentation().getAttributeId())) {
            if (fWorkingCopy != null && fWorkingCopy.getWorkItem().isNewItem()) {
                return createStatus(IStatus.WARNING, Messages.EnumerationAttributePart_NO_PERMISSION_CREATE_TYPE);
            }
            if (!typeUnchanged()) {
                return createStatus(IStatus.WARNING, Messages.EnumerationAttributePart_NO_PERMISSION_CHANGE_TYPE);
            }
            return createStatus(IStatus.WARNING, Messages.EnumerationAttributePart_NO_PERMISSION_REASSIGNING);
        }
        return createStatus(IStatus.ERROR, Messages.EnumerationAttributePart_NOT_APPLICABLE);
    }

    private IStatus createStatus(int status, String message) {
        return new Status(status, "com.ibm.team.workitem.ide.ui", message); //$NON-NLS-1$
    }

    /**
     * True only when the presentation has an "allowAnyValue" property equal to "true" ignoring
     * case. For example, "TRUE" allows any value while "yes" or a missing property does not.
     */
    private boolean allowsAnyValue() {
        if (getPresentation() != null && getPresentation().getProperties() != null) {
            String allowAnyValue = (String) getPresentation().getProperties().get("allowAnyValue"); //$NON-NLS-1$
            if (allowAnyValue != null && "true".equalsIgnoreCase(allowAnyValue)) { //$NON-NLS-1$ 
                return true;
            }
        }
        return false;
    }

}
