/*
 * Lets an owner switch a control's selection filtering on or off through one callback that takes
 * the new state.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

public interface IFilteredSelectionControl {
	void setFilterSelection(boolean filterSelection);
}
