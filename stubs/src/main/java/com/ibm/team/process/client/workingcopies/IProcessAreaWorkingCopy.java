// Stand-in for the team platform's process area working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProcessArea;

public interface IProcessAreaWorkingCopy {

	IProcessArea getUnderlyingProcessArea();

	/** The process customization of a team area, or null (a project area has its specification only). */
	org.eclipse.jface.text.IDocument getProcessCustomization();
}
