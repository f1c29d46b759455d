// Stand-in for the team platform's exception description ui (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.internal.util;

public class ExceptionDescriptionUI {
}
