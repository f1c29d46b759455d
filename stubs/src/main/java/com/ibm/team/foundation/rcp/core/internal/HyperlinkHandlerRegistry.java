// Stand-in for the team platform's hyperlink handler registry (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.internal;

public class HyperlinkHandlerRegistry {
}
