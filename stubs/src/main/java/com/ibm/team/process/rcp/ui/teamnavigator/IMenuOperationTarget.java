// Stand-in for the team platform's menu operation target (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui.teamnavigator;

public interface IMenuOperationTarget {

	/** The kinds of items whose standard operations a context menu offers: all of them. */
	int ALL_TYPES = 0xFFFF;
}
