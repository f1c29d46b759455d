// Stand-in for the team platform's process area editor category (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui.teamnavigator;

/** The navigator category of a process area's node. */
public interface IProcessAreaEditorCategory {

	com.ibm.team.process.common.IProcessArea getProcessArea();
}
