/*
 * Item picker that lets the user create a new work item and returns a single OSLC reference to it.
 * If a CALM item type is set, open first looks up that type's OSLC bindings in the project and
 * presets the first bound work item type on the creation context. It then opens the lightweight
 * creation dialog. On OK it resolves the created item and builds an OSLCReference from the item's
 * public location and its label. Both repository steps run forked and cancelable in the supplied
 * runnable context, and a TeamRepositoryException passes out of them wrapped in an
 * InvocationTargetException. getReferences exposes the stored reference.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.calm;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.AbstractItemPickerDialog;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.LightWeightWorkItemCreationDialog;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * An Item Picker Dialog that creates a new work item, preselecting the work
 * item type bound to the CALM item type, and returns a reference to it.
 */
public class ItemPickerCreationDialog extends AbstractItemPickerDialog {
    /**
     * Set only after a successful creation and never cleared by open, so it keeps the last
     * reference built.
     */
    private OSLCReference fReference;

    @Override
    public int open(Shell shell, final IProjectAreaHandle project, IRunnableContext runnableContext) throws TeamRepositoryException {
        final LightweightWorkItemCreationContext context = new LightweightWorkItemCreationContext(project);
        final String calmItemType = getCalmItemType();

        if (calmItemType != null) {
            // The project's origin is cast to ITeamRepository, so the handle must come from a
            // client repository.
            ITeamRepository repo = (ITeamRepository) project.getOrigin();
            final IWorkItemCommon workItemCommon = (IWorkItemCommon) repo.getClientLibrary(IWorkItemCommon.class);

            try {
                // The first two arguments ask JFace to fork the work off the UI thread and allow
                // cancelling it.
                runnableContext.run(true, true, new IRunnableWithProgress() {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        SubMonitor progress = SubMonitor.convert(monitor, 2);
                        try {
                            String[] oslcTypeBindings = workItemCommon.getWorkItemConfiguration()
                                    .getAllOSLCTypeBinding(project, calmItemType, progress);
                            String workItemTypeId = null;
                            // Only the first binding is used; with no binding, no type is preset
                            // and the creation dialog opens with the plain context.
                            if (oslcTypeBindings != null && oslcTypeBindings.length > 0) {
                                workItemTypeId = oslcTypeBindings[0];
                            }

                            // A type already set on the context is not overridden.
                            if (workItemTypeId != null && !context.isWorkItemTypeSet()) {
                                IWorkItemType workItemType = workItemCommon.findCachedWorkItemType(project, workItemTypeId);
                                if (workItemType != null) {
                                    context.setWorkItemType(workItemType);
                                }
                            }
                        } catch (TeamRepositoryException ex) {
                            // IRunnableWithProgress.run may only throw InvocationTargetException
                            // or InterruptedException, so the repository exception is wrapped here
                            // and unwrapped in the catch below.
                            throw new InvocationTargetException(ex);
                        } finally {
                            if (monitor != null) {
                                monitor.done();
                            }
                        }
                    }
                });
            } catch (InvocationTargetException ex) {
                throw (TeamRepositoryException) ex.getTargetException();
            } catch (InterruptedException e) {
                // Cancelling the lookup returns CANCEL without opening the creation dialog.
                return Window.CANCEL;
            }
        }

        LightWeightWorkItemCreationDialog dlg = new LightWeightWorkItemCreationDialog(shell, context);
        int result = dlg.open();
        
        // Any result other than OK is returned as is, with no reference built.
        if (result == Window.OK) {
            final IWorkItemHandle newHandle = dlg.getCreatedWorkItem();
            try {
                runnableContext.run(true, true, new IRunnableWithProgress() {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        SubMonitor progress = SubMonitor.convert(monitor, 2);
                        ITeamRepository repo = (ITeamRepository) project.getOrigin();
                        IAuditableCommon auditable = (IAuditableCommon) repo.getClientLibrary(IAuditableCommon.class);

                        try {
                            fReference = createReference(newHandle, auditable, progress);
                        } catch (TeamRepositoryException ex) {
                            throw new InvocationTargetException(ex);
                        } finally {
                            if (monitor != null) {
                                monitor.done();
                            }
                        }
                    }
                });
            } catch (InvocationTargetException ex) {
                throw (TeamRepositoryException) ex.getTargetException();
            } catch (InterruptedException e) {
                // Cancelling here returns CANCEL even though the work item has already been
                // created.
                return Window.CANCEL;
            }
        }

        return result;
    }

    @Override
    public Collection<OSLCReference> getReferences() {
		// Returns a one-element set when a reference exists, otherwise an empty set.
		return fReference != null ? Collections.singleton(fReference) : Collections.<OSLCReference>emptySet();
    }

    private OSLCReference createReference(IWorkItemHandle itemHandle, IAuditableCommon auditable, SubMonitor monitor)
            throws TeamRepositoryException {

        // Resolves the created item with DEFAULT_PROFILE, using one of the two progress units.
        IWorkItem newItem = (IWorkItem) auditable.resolveAuditable(itemHandle, IWorkItem.DEFAULT_PROFILE,
                monitor.newChild(1));

        StandardLabelProvider labelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        // The absolute URI of the item's named location becomes the reference's URI, and the label
        // provider's text becomes its display text.
        Location curLoc = Location.namedLocation(newItem, auditable.getPublicRepositoryURI());
        return new OSLCReference(curLoc.toAbsoluteUri(), labelProvider.getText(newItem));
    }
}
