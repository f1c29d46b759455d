// Stand-in for the team platform's markup util (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.itemview;

public class MarkupUtil {
}
