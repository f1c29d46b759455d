// Stand-in for the team platform's gradient utilities (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface;

public class GradientUtilities {
}
