package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControl;

/**
 * This is the abstract factory api for creating query editor condition controls.
 */
public interface IQueryEditorControlFactory {

	/**
	 * Create a condition control using the input descriptor
	 * 
	 * @param descriptor a control presentation descriptor
	 * @return condition control
	 */
	public IConditionControl createConditionControl(IControlPresentationDescriptor descriptor);

}
