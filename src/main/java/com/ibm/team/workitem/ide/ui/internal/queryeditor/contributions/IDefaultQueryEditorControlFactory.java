package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;

/**
 * Interface for binding default query editor
 * control factories to bindings by query type and item type. 
 */
public interface IDefaultQueryEditorControlFactory extends IQueryEditorControlFactory {

	/**
	 * Checks whether this default binding supports the 
	 * control presentation descriptor
	 * 
	 * @param descriptor a control presentation descriptor
	 * @return true if this default binding supports the descriptor
	 */
	public boolean supports(IControlPresentationDescriptor descriptor);
}
