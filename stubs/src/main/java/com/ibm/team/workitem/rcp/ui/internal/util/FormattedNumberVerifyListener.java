// Stand-in for the team platform's formatted number verify listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal.util;

public class FormattedNumberVerifyListener {
}
