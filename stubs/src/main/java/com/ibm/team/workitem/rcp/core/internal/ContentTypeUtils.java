// Stand-in for the team platform's content type utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.core.internal;

public class ContentTypeUtils {
}
