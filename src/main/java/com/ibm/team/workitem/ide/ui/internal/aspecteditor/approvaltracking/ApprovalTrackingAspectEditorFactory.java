/*
 * Creates an approval tracking aspect editor for the given aspect id, which becomes that editor's
 * configuration data id.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class ApprovalTrackingAspectEditorFactory implements
		IProcessAspectEditorFactory {

	@Override
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new ApprovalTrackingAspectEditor(processAspectId);
	}

}
