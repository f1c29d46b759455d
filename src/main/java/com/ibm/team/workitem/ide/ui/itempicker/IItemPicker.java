package com.ibm.team.workitem.ide.ui.itempicker;

import com.ibm.team.repository.common.IItemHandle;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Represents an item picker that can pick one or more work items.
 *
 */
public interface IItemPicker {

    /**
     * Get the user's selected work item or null if the work item could not be calculated.
     */
    public IItemHandle getItemResult(IItemPickerContext context);

    /**
     * Returns the user's list of selected work items.
     */
    public List<? extends IItemHandle> getItemResults(IItemPickerContext context);

    /**
     * Get the picker status.
     *
     * @see IStatus
     */
    public IStatus getStatus();
}
