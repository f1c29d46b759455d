// Stand-in for the team platform's resolved access context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

public class ResolvedAccessContext {
}
