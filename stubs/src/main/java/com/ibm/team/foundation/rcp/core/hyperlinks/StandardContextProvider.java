// Stand-in for the team platform's standard context provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.hyperlinks;

public class StandardContextProvider extends com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider {
}
