package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.internal.util.ResolvedAccessContext;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.AbstractComboUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.AccessRestrictionLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.AccessRestrictionSelectionDialog;
import com.ibm.team.workitem.rcp.ui.internal.history.AccessContextSelectionHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Attribute part for Access Control list.
 * Extends {@link ComboAttributePart} to reuse its infrastructure.
 * The combo is divided into several sections:
 * -the currently set context
 * -the default context
 * -the most recently selected access contexts
 * More... (invoke a dialog)
 */
public class SecurityContextAttributePart extends ComboAttributePart {

    /* Store a reference to the selection history object */
    private AccessContextSelectionHistory fHistory;

    public SecurityContextAttributePart() {
        setLabelProvider(new AccessRestrictionLabelProvider());
    }

    @Override
    protected DecoratedCombo createDecoratedCombo(Composite container) {
        // Read-only drop-down whose "More..." entry opens the selection dialog.
        return new DecoratedCombo(container, SWT.DROP_DOWN | SWT.READ_ONLY, 0) {
            protected Object openMoreDialog() {
                return SecurityContextAttributePart.this.performOpenMoreDialog();
            }
        };
    }

    protected Object performOpenMoreDialog() {
        AccessRestrictionSelectionDialog dialog = new AccessRestrictionSelectionDialog(getShell(), getWorkingCopy().getWorkItem());
        // Cancelling the dialog returns null, meaning no selection.
        if (dialog.open() == Window.OK)
            return dialog.getAccessContext();

        return null;
    }

    protected AbstractComboUpdaterJob.ComboValueSet computeValueSet(IProgressMonitor monitor) throws TeamRepositoryException {
        //The work item we are working with. 
        IWorkItem workItem = getWorkingCopy().getWorkItem();
        //The project area handle of the work item
        IProjectAreaHandle projectAreaHandle = workItem.getProjectArea();

        /* Get an instance of the history object that tracks the selection history */ 
        if (fHistory == null) {
            // The history is loaded once per part, for the project area of the work item first
            // seen here.
            fHistory = AccessContextSelectionHistory.getInstance(projectAreaHandle);
            fHistory.initialize(monitor);
        }

        //The work item client used to compute the default context
        IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(workItem, IWorkItemClient.class);
        
        //The linked hashset object that will hold the ordered contexts; -LinkedHashSet is used to maintain insertion order
        LinkedHashSet<Object> contextObjects = new LinkedHashSet<Object>();

        /* First, populate the current access context */
        WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
        // May be null when the attribute has no value; then no current entry is shown.
        ResolvedAccessContext context = (ResolvedAccessContext) uiCopy.getResolvedWorkItem().getValue(getAttribute());
        if (context != null)
            contextObjects.add(context);

        //Populate the default context and history entries (see below), and sort the contexts by their label
        List<ResolvedAccessContext> otherContexts = new ArrayList<ResolvedAccessContext>();
        //Add the default context
        ResolvedAccessContext defaultContext = ResolvedAccessContext.getDefaultContext(workItemClient, workItem, monitor);
        // The default context is sorted together with the history rather than kept at a fixed
        // position.
        otherContexts.add(defaultContext);
        
        /* Add all other items from the selection history */
        Iterator<ResolvedAccessContext> historyIterator =  fHistory.getHistory();
        while (historyIterator.hasNext()) {
            /* Not all contexts in the list are suitable for use. Check for access groups/project areas and ensure it's not the containing project area */
            ResolvedAccessContext curr = historyIterator.next();
            // History entries that are not access groups or other project areas are dropped.
            if (isValidHistoryEntry(curr, projectAreaHandle))  
                otherContexts.add(curr);
        }

        /* Sort the list based on the labels */
        Collections.sort(otherContexts, new Comparator<ResolvedAccessContext>() {
            @Override
            public int compare(ResolvedAccessContext c1, ResolvedAccessContext c2) {
                String name1 = c1.getLabel();
                String name2 = c2.getLabel();
                // Plain case-sensitive ordering; a null label would throw here.
                return name1.compareTo(name2);
            }});

        //Add all the contexts (Already sorted) to the resulting list. 
        contextObjects.addAll(otherContexts);

        /* Add the "More..." entry */
        contextObjects.add(DecoratedCombo.MORE_ENTRY);

        // The array ends with MORE_ENTRY; the current context, possibly null, is the selection.
        return new AbstractComboUpdaterJob.ComboValueSet(contextObjects.toArray(), context);
    }

    /**
     * Determines the validity of a context entry
     * Only the following types of objects are suitable for storing in the access context, otherwise they are filtered out.
     * -access group
     * -project area
     * @param context
     * @param currProject
     * @return Returns true only if the context entry is valid.
     */
    private boolean isValidHistoryEntry(ResolvedAccessContext context, IProjectAreaHandle currProject) {
        /* Determine the kind of access context to see if it can be added to the list */
        if (context.isAccessGroup())
            return true;
        else if (context.isProcessArea() && context.getElement() instanceof IProjectArea) {
            /* Check to see if the ProcessArea object is a ProjectArea and that it refers to a different project from the containing." */
            if (!context.getContextId().equals(currProject.getItemId()))
                return true;
        }
        // Process areas that are not project areas, and the containing project area itself, are
        // rejected.
        return false;
    }

    @Override
    protected AbstractComboUpdaterJob createDecoratedComboUpdater(DecoratedCombo combo) {
        return new AbstractComboUpdaterJob(Messages.AbstractComboAttributePart_LOADER, combo) {
            protected AbstractComboUpdaterJob.ComboValueSet getValueSet(IProgressMonitor monitor) throws TeamRepositoryException {
                return SecurityContextAttributePart.this.computeValueSet(monitor);
            }
        };
    }

    @Override
    protected void updateUIFromModel() {
        WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
        ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
        Object value = workItem.getValue(getAttribute());

        // Reads from the resolved work item so the combo shows a ResolvedAccessContext rather than
        // a raw id.
        updateUIFromModel(value);
    }

    @Override
    protected void handleSelectionChanged(Object element) {
        UUID uuid = getUUID(element);
        // Non-context elements store a null UUID.
        setWorkItemValue(uuid);

        /* Add the selected item to set tracker. Some elements might be null, so only add if item is a ResolvedAccessContext */
        if (fHistory != null && element instanceof ResolvedAccessContext) {
            ResolvedAccessContext context = (ResolvedAccessContext) element;
            fHistory.addHistoryEntry(context);
        }
    }

    private UUID getUUID(Object element) {
        if (element instanceof ResolvedAccessContext)
            return ((ResolvedAccessContext) element).getContextId();
        return null;
    }
}
