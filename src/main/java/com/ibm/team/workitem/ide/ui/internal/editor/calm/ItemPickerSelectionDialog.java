/*
 * Lets the user pick work items in a picker scoped to the given project area. Each chosen item
 * becomes an OSLC reference holding its absolute URI and display label. open shows the picker,
 * then resolves the chosen handles inside the given runnable context and stores the result in
 * fReferences. getReferences reads that field, so it gives results only after open has finished.
 * Repository failures reach the caller as TeamRepositoryException, and cancelling the run returns
 * 1.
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
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Calm item picker dialog with work item picker UI.
 * 
 */
public class ItemPickerSelectionDialog extends AbstractItemPickerDialog
{
    /**
     * Written by the runnable inside open and read by getReferences. It stays null until a
     * selection has been resolved.
     */
    private Collection<OSLCReference> fReferences;
    
    /**
     * Returns 0 when the run finishes, including when no handles come back, and 1 when the context
     * reports interruption.
     */
    public int open(Shell shell, IProjectAreaHandle project, IRunnableContext runnableContext) throws TeamRepositoryException
    {
        final WorkItemSelectionDialog dlg = new WorkItemSelectionDialog(shell, project, true);
        dlg.setShowCreateLink(false);
        dlg.setProjectAreaScoped(true);
        final StandardLabelProvider labelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        // Blocks until the picker closes. If the result is null, the runnable below does nothing
        // and fReferences is left unchanged.
        final IWorkItemHandle[] handles= dlg.getMultipleWorkItems();
        try
        {
            // The two true arguments ask the context to fork the work and to allow cancelling.
            // Values used inside the anonymous class must be final or effectively final.
            runnableContext.run(true, true, new IRunnableWithProgress()
            {

                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    // Allocates two work units. createReferences hands one of them to the resolve
                    // call.
                    final SubMonitor progress= SubMonitor.convert(monitor, 2);
                    if(handles != null){
                        final ITeamRepository repo = (ITeamRepository)project.getOrigin();
                        final IAuditableCommon auditable = (IAuditableCommon)repo.getClientLibrary(IAuditableCommon.class);
                        try
                        {
                            fReferences = createReferences(handles, labelProvider, auditable, progress);
                        }
                        catch (TeamRepositoryException ex)
                        {
                            // run may only throw these two checked types, so the repository error
                            // is wrapped here and unwrapped in the catch below.
                            throw new InvocationTargetException(ex);
                        }
                        finally
                        {
                            // Marks the monitor done whether resolving succeeded or threw.
                            if(monitor != null){
                                monitor.done();
                            }
                        }
                    }
                }
            });
        }
        catch (InvocationTargetException ex)
        {
            // Rethrows the original TeamRepositoryException unchanged. Any other cause, such as a
            // runtime exception from the runnable, is wrapped in a new one.
            if(ex.getTargetException() instanceof TeamRepositoryException){
                throw (TeamRepositoryException)ex.getTargetException();
            }
            else{
                throw new TeamRepositoryException(ex.getTargetException());
            }
        }
        catch (InterruptedException e)
        {
            // The context throws InterruptedException when the user cancels, which is reported as
            // return value 1.
            return 1;
        }
        return 0;
    }

    public Collection<OSLCReference> getReferences()
    {
        // Returns a read-only view, or an empty set if open has not produced references.
        return fReferences != null ? Collections.unmodifiableCollection(fReferences) : Collections.<OSLCReference>emptySet();
    }
    
    private Collection<OSLCReference> createReferences(IWorkItemHandle[] itemHandles, StandardLabelProvider labelProvider, final IAuditableCommon auditable, SubMonitor monitor) throws TeamRepositoryException{        
        // Fetches the full work items for all handles in one call, using the default profile, and
        // spends one unit of the monitor.
        final List<IWorkItem> targets = auditable.resolveAuditables(Arrays.asList(itemHandles), IWorkItem.DEFAULT_PROFILE, monitor.newChild(1));
        // A HashSet does not keep the order in which items were picked.
        final Collection<OSLCReference> result = new HashSet<OSLCReference>();
        for (IWorkItem curItem : targets)
        {
            // Builds the item's named location against the public repository URI. toAbsoluteUri
            // then gives the link target, and the label provider gives the visible text.
            final Location curLoc = Location.namedLocation(curItem, auditable.getPublicRepositoryURI());
            result.add(new OSLCReference(curLoc.toAbsoluteUri(), labelProvider.getText(curItem)));
        }
        return result;
    }
}
