// Stand-in for the team platform's enumeration factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.enumeration;

public class EnumerationFactory {

	public static final EnumerationFactory eINSTANCE = new EnumerationFactory();

	public Literal createLiteral() {
		return new Literal();
	}
}
