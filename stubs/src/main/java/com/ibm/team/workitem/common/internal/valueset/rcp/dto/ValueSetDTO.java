// Stand-in for the team platform's value set dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.valueset.rcp.dto;

public class ValueSetDTO {
}
