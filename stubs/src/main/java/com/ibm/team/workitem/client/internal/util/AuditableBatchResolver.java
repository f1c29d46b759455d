// Stand-in for the team platform's auditable batch resolver (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal.util;

public class AuditableBatchResolver {
}
