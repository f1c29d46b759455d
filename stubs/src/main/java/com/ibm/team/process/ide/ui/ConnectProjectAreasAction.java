// Stand-in for the team platform's connect project areas action (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

public class ConnectProjectAreasAction extends org.eclipse.jface.action.Action {
}
