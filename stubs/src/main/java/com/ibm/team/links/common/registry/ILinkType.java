// Stand-in for the team platform's link type (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.common.registry;

public interface ILinkType {

	String getLinkTypeId();

	IEndPointDescriptor getSourceEndPointDescriptor();

	IEndPointDescriptor getTargetEndPointDescriptor();

	boolean isInternal();
}
