// Stand-in for the team platform's predicate (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.query.ast;

public interface IPredicate {

	IPredicate _and(IPredicate predicate);

	IPredicate _or(IPredicate predicate);

	IPredicate _not();
}
