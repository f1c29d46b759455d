/*
 * Lists the deliverables of the query's project area, fetched through the work item client, in a
 * checkbox table. A filter hides archived deliverables unless the check action in the filter
 * context menu turns them on. Deliverables that are currently selected stay visible even when
 * archived, because refresh and setSelectedElements hand the selection to the filter as excluded
 * elements before the viewer is updated.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.ExcludingViewerFilter;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.actions.ActionGroup;

public class DeliverableTableViewerControl extends AttributeListControl  { 
    
    private static class DeliverableInputProvider implements IInputProvider {

        /**
         * Returns every deliverable the client finds for the project area, using the default
         * profile; filteredElements is not used.
         */
        public Object createInput(IProjectAreaHandle projectArea, Collection<Object> filteredElements,
                IProgressMonitor monitor) throws TeamRepositoryException {
            IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
            return workItemClient.findDeliverablesByProjectArea(projectArea, true,
                    IDeliverable.DEFAULT_PROFILE, monitor);
        }
        
    }

    /**
     * Check-box action: its checked state is passed to the filter, and refresh then runs the
     * filter again.
     */
    private Action fShowArchivedAction = new Action(Messages.CategoryTreeViewerControl_FILTER_SHOW_ARCHIVED, IAction.AS_CHECK_BOX) {
        
        public void run() {
            fFilter.showArchived(isChecked());
            refresh();
        }
    };
    private final DeliverableFilter fFilter;

    public DeliverableTableViewerControl(IQueryableAttribute attribute) {
        super(attribute);
        setInputProvider(new DeliverableInputProvider());
        fFilter = new DeliverableFilter();
        setFilters(fFilter);
    }
    
    protected ActionGroup createFilterActionGroup() {
        return new ActionGroup() {
            public void fillContextMenu(IMenuManager menu) {
                menu.add(fShowArchivedAction);
            }
        };
    }

    /**
     * The excluded set is refreshed from the current selection before the viewer refresh, so a
     * checked archived deliverable is not hidden.
     */
    protected void refresh() {        
        fFilter.setExcludedElements(this.getSelectedElements());
        getCheckBoxTableViewer().refresh();
    }

    /**
     * The filter learns about programmatic selections before the base class applies them.
     */
    protected void setSelectedElements(Object[] selection) {
        fFilter.setExcludedElements(selection);
        super.setSelectedElements(selection);
    }
    
    private static class DeliverableFilter extends ExcludingViewerFilter {
        
        private boolean fShowArchived;

        
        
        /**
         * Anything that is not a deliverable is always shown. A deliverable is shown if archived
         * ones are enabled or it is excluded; otherwise only if it is not archived. For example,
         * an archived, unselected deliverable with the action unchecked returns false.
         */
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof IDeliverable) {
                if (fShowArchived || isExcluded(element, viewer)) {
                    return true;
                } else {
                    return !((IDeliverable) element).isArchived();
                }
                
            } else {
                return true;
            }
        }
        
        public void showArchived(boolean showArchived) {
            fShowArchived = showArchived;
        }

    }

   
}
