// Stand-in for the team platform's team navigator category of a process area node (what navigator domains attach to).
package team.platform.stubs.internal.ui;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaEditorCategory;

public class ProcessAreaCategory extends Category implements IProcessAreaEditorCategory {

	private final IProcessArea fProcessArea;

	public ProcessAreaCategory(IProcessArea processArea) {
		fProcessArea = processArea;
	}

	public IProcessArea getProcessArea() {
		return fProcessArea;
	}
}
