// Stand-in for the team platform's literal dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.valueset.rcp.dto;

public class LiteralDTO {
}
