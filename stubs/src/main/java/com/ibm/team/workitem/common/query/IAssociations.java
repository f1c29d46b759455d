// Stand-in for the team platform's associations (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

import java.util.List;
import com.ibm.team.repository.common.IAuditableHandle;

public interface IAssociations {

	/** All associations, in the order they were made. */
	List<IAssociation> getContents();

	/** The associations that share the query with a team or project (process area targets). */
	List<IAssociation> getPublicContents();

	/** The associations whose target is of the given kind of handle. */
	List<IAssociation> filterTargets(Class<?> targetType);

	boolean containsTarget(IAuditableHandle target);

	/** An association with the target (not yet made). */
	IAssociation createAssociation(IAuditableHandle target);

	void associate(IAssociation association);

	/** Removes the association with the same target. */
	void disassociate(IAssociation association);
}
