package com.ibm.team.workitem.ide.ui.itempicker;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Supplies state to an item picker.
 *
 */
public interface IItemPickerContext {
    public Shell getShell();

    public IAttribute getAttribute();

    /**
     * The process item that scopes the picker.
     */
    public IProcessItem getProcessItem();

    public IProjectAreaHandle getProjectAreaHandle();

    /**
     * The work item context of the picker
     */
    public IWorkItem getWorkItem();

    /**
     * The current team repository
     */
    public ITeamRepository getTeamRepository();

    /**
     * The title of the picker
     */
    public String getTitle();

    /**
     * The picker message
     */
    public String getMessage();

    /**
     * The pre-filter if non-null
     */
    public List<? extends IItemHandle> getFilteredItems();

    /**
     * The initial selection list if non-null
     */
    public List<? extends IItemHandle> getInitialSelection();

    /**
     * True if archived items should be included in the picker
     */
    public boolean includeArchived();

    /**
     * The ids of the backlog iterations
     */
    public Set<String> getBacklogIterationIds();

    /**
     * The ids of the current iterations, alongside the backlog ids above.
     */
    public Set<String> getCurrentIterationIds();
}
