// Stand-in for the team platform's domain subtree root (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui.teamnavigator;

public class DomainSubtreeRoot {
}
