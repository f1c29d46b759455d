// Stand-in for the team platform's tooltip (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.internal.tooltip;

public class Tooltip {
}
