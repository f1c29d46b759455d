// Stand-in for the team platform's contributor manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.TeamRepositoryException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IContributorManager {

	IContributorDetails setContributorDetails(IContributor contributor, IContributorDetails details, IProgressMonitor monitor) throws TeamRepositoryException;

	/** All contributors of the repository. */
	java.util.List<com.ibm.team.repository.common.IContributor> fetchAllContributors(IProgressMonitor monitor) throws TeamRepositoryException;
}
