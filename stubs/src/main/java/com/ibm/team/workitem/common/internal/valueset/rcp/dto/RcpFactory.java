// Stand-in for the team platform's rcp factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.valueset.rcp.dto;

public class RcpFactory {

	// Stand-in: makes the value set transfer objects.
	public static final RcpFactory eINSTANCE = new RcpFactory();

	public LiteralDTO createLiteralDTO() {
		return new LiteralDTO();
	}
}
