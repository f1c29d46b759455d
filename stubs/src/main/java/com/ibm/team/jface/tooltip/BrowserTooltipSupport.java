// Stand-in for the team platform's browser tooltip support (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.tooltip;

public class BrowserTooltipSupport {
}
