// Stand-in for the team platform's enumeration (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import java.util.List;

public interface IEnumeration<T extends ILiteral> {

	/** The literals that are not archived. */
	List<T> getEnumerationLiterals();

	List<T> getEnumerationLiterals(boolean includeArchived);

	T findEnumerationLiteral(Identifier<? extends ILiteral> literalId);

	T findEnumerationLiteral(Identifier<? extends ILiteral> literalId, boolean includeArchived);
}
