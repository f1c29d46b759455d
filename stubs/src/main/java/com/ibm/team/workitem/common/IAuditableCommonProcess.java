// Stand-in for the team platform's auditable common process (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common;

public interface IAuditableCommonProcess {
}
