// Stand-in for the team platform's literal (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.enumeration;

public class Literal {
}
