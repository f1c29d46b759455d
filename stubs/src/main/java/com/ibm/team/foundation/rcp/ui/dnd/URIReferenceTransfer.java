// Stand-in for the team platform's uri reference transfer (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.ui.dnd;

public class URIReferenceTransfer {
}
