// Stand-in for the team platform's link manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.client;

import com.ibm.team.links.common.factory.IReferenceFactory;

public interface ILinkManager {

	IReferenceFactory referenceFactory();

	/** The stored links of the link type that have the reference at one of their ends. */
	com.ibm.team.links.common.ILinkQueryPage findLinks(String linkTypeId, com.ibm.team.links.common.IReference reference, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
