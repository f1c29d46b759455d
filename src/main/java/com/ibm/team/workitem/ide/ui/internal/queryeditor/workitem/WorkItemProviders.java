/*
 * Supplies the input for work item list controls: the work items among a condition's values plus
 * the most recent entries of the work item editor history, resolved into work item objects. The
 * provider gathers the handles into one set, sorts the history newest first, takes at most
 * MAX_ENTRIES of it, and resolves the whole set through the auditable client. Collecting both
 * sources into a single set means a handle that appears in both is resolved once.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Input providers offering the given work items plus entries from the work item editor history
 */
public class WorkItemProviders {
    private static class WorkItemHistoryInputProvider implements IInputProvider {
        public Object createInput(IProjectAreaHandle projectArea, Collection<Object> values, IProgressMonitor monitor) throws TeamRepositoryException {
            IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
            
            final ItemHandleAwareHashSet<IWorkItemHandle> handles = new ItemHandleAwareHashSet<IWorkItemHandle>();
            for (final Object value : values) {
                // Values that are not work item handles are ignored.
                if (value instanceof IWorkItemHandle) {
                    handles.add((IWorkItemHandle) value);
                }
            }
            
            WorkItemEditorHistoryEntry[] history = ClientModel.getHistoryManager().getHistoryEntries();
            // Sorted by descending date, so the first MAX_ENTRIES are the most recent entries; with 30
            // entries, the 20 newest are taken.
            Arrays.sort(history, HISTORY_COMPARATOR);
            // Math.min keeps the loop inside a history shorter than MAX_ENTRIES; entries without a
            // work item are skipped but still count toward the limit.
            for (int i = 0; i < Math.min(history.length, MAX_ENTRIES); i++) {
                if (history[i].getWorkItem() != null) {
                    handles.add(history[i].getWorkItem());
                }
            }
 
            // Null entries in the resolved list are removed before it is returned; a
            // TeamRepositoryException raised while resolving propagates to the caller.
            return CollectionUtils.removeNulls(auditableClient.resolveAuditables(handles.toList(), IWorkItem.SMALL_PROFILE, monitor));
        }
    }

    private static final int MAX_ENTRIES = 20;

    /**
     * Compares o2 to o1, which reverses date order so that the newest entry sorts first.
     */
    private static final Comparator<WorkItemEditorHistoryEntry> HISTORY_COMPARATOR = new Comparator<WorkItemEditorHistoryEntry>() {
		public int compare(WorkItemEditorHistoryEntry o1, WorkItemEditorHistoryEntry o2) {
			return o2.getDate().compareTo(o1.getDate());
		}
	};
	
	/**
	 * Returns a new provider on each call.
	 */
	public static IInputProvider createInputProvider() {
	    return new WorkItemHistoryInputProvider();
	}
}
