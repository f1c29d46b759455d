/*
 * Shows an enumeration-list attribute as a bordered checked list, and writes the checked literals
 * back to the work item as a list value. createContent builds the optional label and the list,
 * sends every selection change to updateAttribute, and creates an updater job that computes the
 * choices in the background and applies them on the UI thread. When the number of choices changes,
 * the job reflows the enclosing scrolled form. initValueSetConstraint sets fEnumTypeId, which
 * createContent needs non-null because it calls equals on it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.model.EnumerationListAttributeType;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCheckedList;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedEnumerationCheckedList;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedList;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedListUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

public class EnumerationListAttributePart extends ListAttributePart{

    /**
     * Created in createContent and null before that; getDecoratedControl and getLayoutControl then
     * fall back to fText.
     */
    private DecoratedCheckedList fCheckboxList;

    @Override
    public void createContent(ITeamFormLayout layout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit)getSite().getToolkit();
        final Composite parent= layout.getContainer();

        if (isLabelVisible()) {
            fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            layout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }

        // Owned by parent, so the images and colors the list allocates are released when parent is
        // disposed.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        fCheckboxList = new DecoratedEnumerationCheckedList(toolkit, parent, SWT.BORDER, 1, fResourceManager);
        initAccessible(fCheckboxList.getDecoratedControl());
        Util.addWidthHint(fCheckboxList.getLayoutControl());
        layout.add(fCheckboxList.getLayoutControl(), "content"); //$NON-NLS-1$

        // Each check or uncheck writes the whole current selection back to the work item at once.
        fCheckboxList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateAttribute();
            }
        });
        fCheckboxList.setLabelProvider(AttributeLabelProviderFactory.createLabelProvider(getAttribute()));


        // The job title carries the attribute's display name; the job also gets the enum type and
        // value-set provider ids it uses to compute choices.
        fUpdater = new DecoratedListUpdaterJob(NLS.bind(Messages.CheckedListAttributePart_ATTRIBUTE_UPDATE, getAttribute().getDisplayName()), fCheckboxList, getAttribute().getIdentifier(),
                fEnumTypeId, getValueSetProviderId()) {
            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                // Defaults to true, so a missing working copy or a failed lookup counts as an
                // unchanged team area.
                fTeamAreaUnchanged = true;
                WorkItemWorkingCopyImpl wc = (WorkItemWorkingCopyImpl)getWorkingCopy();
                if (wc != null) {
                    try {
                        fTeamAreaUnchanged = teamAreaUnchanged(monitor);
                    } catch (TeamRepositoryException x) {
                        WorkItemIDEUIPlugin.getDefault().log(Messages.CheckedListAttributePart_EXCEPTION_DETERMINING_TEAMAREA, x);
                    }
                }
                return super.runInBackground(monitor);
            }

            // Reports false when there is no base state or when the process area found for the
            // edited item differs from the one found for its base state.
            private boolean teamAreaUnchanged(IProgressMonitor monitor) throws TeamRepositoryException {
                // Make sure we have a working copy to work on
                WorkItemWorkingCopyImpl wc = (WorkItemWorkingCopyImpl)getWorkingCopy();
                if (wc == null) {
                    return true;
                }
                if ( wc.getBaseState() == null) {
                    return false;
                }
                ITeamRepository teamRepository = wc.getTeamRepository();
                IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
                IProcessAreaHandle newProcessArea = workItemClient.findProcessArea(wc.getWorkItem(), monitor);
                IProcessAreaHandle oldProcessArea = workItemClient.findProcessArea(wc.getBaseState(), monitor);
                // The identity test covers both being null. Otherwise a null new area means it
                // changed, and two different handles with the same item id mean it did not.
                if ((newProcessArea != oldProcessArea) && ((newProcessArea == null) || !newProcessArea.sameItemId(oldProcessArea))) {
                    return false;
                }
                return true;
            }

            // Without a working copy the identifier passes through unchanged. For the type
            // attribute it is looked up as a work item type in the item's project area. For any
            // other attribute the identifier is ignored and the attribute's current value is
            // returned.
            protected Object resolve(Object identifier,  IProgressMonitor monitor) throws TeamRepositoryException {
                if (fWorkingCopy == null) {
                    return identifier;
                }
                ITeamRepository teamRepository = fWorkingCopy.getTeamRepository();
                IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);

                if (getAttribute().getIdentifier().equals(IWorkItem.TYPE_PROPERTY)) {
                    return workItemClient.findWorkItemType(fWorkingCopy.getWorkItem().getProjectArea(), (String)identifier, monitor);
                }
                else {
                    return fWorkingCopy.getWorkItem().getValue(getAttribute());
                }
            }

            @Override
            public IStatus runInUI(IProgressMonitor monitor) {
                // The editor may have closed before the job reached the UI thread; cancelling
                // avoids touching a disposed widget.
                if (fCheckboxList.getDecoratedControl().isDisposed()) {
                    return Status.CANCEL_STATUS;
                }

                // An empty value set disables the list even when the part itself is editable.
                doUpdateReadOnly(isReadOnly() || (fValueSet.length == 0));
                // Computed before super.runInUI, while the list still holds its old value set. For
                // example, 3 shown against 5 new choices sets reflow.
                boolean reflow = fCheckboxList.getValueSet().length != fValueSet.length;
                IStatus status = super.runInUI(monitor);

                // Warning decoration is refreshed only after a successful or warning update, not
                // after an error or a cancel.
                if ((status.getSeverity()!= IStatus.ERROR) && (status.getSeverity()!= IStatus.CANCEL) ) {
                    updateWarningDecoration();
                }

                if(reflow) {
                    refreshLayout();
                }

                return status;
            }

            private void refreshLayout() {
                SharedScrolledComposite form = getScrolledComposite();
                if (form != null) {
                    form.reflow(true);
                    form.layout(true, true);
                }
            }

            private SharedScrolledComposite getScrolledComposite() {
                // Walks up from the list's parent to the nearest SharedScrolledComposite; with
                // none, refreshLayout does nothing.
                for (Composite parent= fCheckboxList.getLayoutControl().getParent(); parent != null; parent= parent.getParent()) {
                    if (parent instanceof SharedScrolledComposite) {
                        return (SharedScrolledComposite) parent;
                    }
                }
                return null;
            }

            protected WorkItemWorkingCopy getWorkingCopy() {
                return fWorkingCopy;
            }
        };
        // Non-type attributes are seeded right away from the client's cached enumeration. If
        // nothing is cached, the list starts with no choices.
        if (!fEnumTypeId.equals(IWorkItem.TYPE_PROPERTY)) {
            WorkItemClient workItemClient = (WorkItemClient)((ITeamRepository)getAttribute().getOrigin()).getClientLibrary(IWorkItemClient.class);
            IEnumeration<? extends ILiteral> enumeration = workItemClient.findCachedEnumeration(getAttribute().getProjectArea(), fEnumTypeId);
            if (enumeration != null) {
                fCheckboxList.setValueSet(enumeration.getEnumerationLiterals(false).toArray());
            }
        }

        // Sets the initial enabled state before any updater result arrives.
        doUpdateReadOnly(isReadOnly());
    }

    @Override
    protected void initValueSetConstraint(PresentationDescriptor descriptor) {
        // fEnumTypeId is set only for enumeration-list types; for any other type it keeps its
        // previous value.
        AttributeType anAttributeType = AttributeTypes.getAttributeType(getAttribute().getAttributeType());
        if (anAttributeType instanceof EnumerationListAttributeType) {
            fEnumTypeId = ((EnumerationListAttributeType)anAttributeType).getContainedType();
        }
    }

    protected void updateAttribute() {
        if (fWorkingCopy != null) {
            // Skipped when the work item lacks the attribute. The stored list follows the order
            // the checked list returns its values in.
            if (fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
                fWorkingCopy.getWorkItem().setValue(getAttribute(), Arrays.asList(getSelectedValues()));
            }
        }
    }


    @Override
    protected Object[] getSelectedValues() {
        return fCheckboxList.getValue();
    }

    @Override
    protected void setSelectedValue(Object object) {
        // A collection replaces the checked set. A non-collection value, or a missing checked
        // list, goes to the text field if one exists.
        if (fCheckboxList != null && object instanceof Collection) {
            fCheckboxList.setValues(((Collection<?>)object).toArray());
        } else if (fText != null) {
            fText.setText(getText(object));
        }
    }

    protected Object[] getValueSet() {
        return fCheckboxList.getValueSet();
    }

    @Override
    protected Control getDecoratedControl() {
        return fCheckboxList == null ? (fText == null ? null : fText) : fCheckboxList.getDecoratedControl();
    }

    @Override
    protected Control getLayoutControl() {
        return fCheckboxList == null ? (fText == null ? null : fText) : fCheckboxList.getLayoutControl();
    }

    @Override
    protected DecoratedList getDecoratedList() {
        return fCheckboxList;
    }

    @Override
    protected void doUpdateReadOnly(boolean isReadOnly) {
        Control decoratedControl = getDecoratedControl();
        if (decoratedControl != null && !decoratedControl.isDisposed()) {
            decoratedControl.setEnabled(!isReadOnly);
            if (decoratedControl instanceof Composite) {
                for (Control child : ((Composite) decoratedControl).getChildren()) {
                    child.setEnabled(!isReadOnly);
                }
            }
        }
    }
}
