// Stand-in for the team platform's detailed status (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

public interface IDetailedStatus extends org.eclipse.core.runtime.IStatus {
}
