// Stand-in for the team platform's context menu helper2 (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui;

public class ContextMenuHelper2 {
}
