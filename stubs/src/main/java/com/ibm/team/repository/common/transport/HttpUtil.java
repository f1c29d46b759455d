// Stand-in for the team platform's http util (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.transport;

public class HttpUtil {
}
