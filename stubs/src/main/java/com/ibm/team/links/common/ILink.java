// Stand-in for the team platform's link (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common;

import com.ibm.team.links.common.registry.IEndPointDescriptor;

public interface ILink {

	String getLinkTypeId();

	IReference getSourceRef();

	IReference getTargetRef();

	/** The end that is not the given one. */
	IReference getOtherRef(IReference reference);

	/** The end point descriptor of the given end. */
	IEndPointDescriptor getThisEndpointDescriptor(IReference reference);

	/** The repository of the link (an ITeamRepository). */
	Object getOrigin();

	/** When the link was stored last, or null for a link that was not stored. */
	java.util.Date modified();
}
