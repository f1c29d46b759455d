// Stand-in for the team platform's change log dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.rcp.dto;

public class ChangeLogDTO {
}
