// Stand-in for the team platform's work item references (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import java.util.List;

public interface IWorkItemReferences {

	/** The end points under which the work item has references. */
	List<IEndPointDescriptor> getTypes();

	List<IReference> getReferences(IEndPointDescriptor endPoint);

	boolean hasReferences(IEndPointDescriptor endPoint);

	void add(IEndPointDescriptor endPoint, IReference reference);

	/** Replaces the references under the end point by the one reference. */
	void set(IEndPointDescriptor endPoint, IReference reference);

	void remove(IReference reference);

	List<IReference> getCreatedReferences(IEndPointDescriptor endPoint);

	List<IReference> getDeletedReferences(IEndPointDescriptor endPoint);
}
