/*
 * Declares where filtered-selection controls register with their owner, plus a property key built
 * from the control interface's class name and a preference key string.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

public interface IFilteredSelectionControlOwner {
	public static final String PROPERTY = IFilteredSelectionControl.class.getName();
	public static final String FILTER_SELECTION_PREFERENCE = "com.ibm.team.workitem.ide.ui.queryeditor.filterQueryConditionSelection"; //$NON-NLS-1$

	void registerControl(IFilteredSelectionControl fMakeFilteredSelectionAction);
}
