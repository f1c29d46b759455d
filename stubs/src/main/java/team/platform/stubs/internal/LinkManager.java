// Stand-in for the team platform's link manager client library: hands out the reference factory.
package team.platform.stubs.internal;

import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.client.internal.TeamRepository;

public class LinkManager implements ILinkManager {

	private final TeamRepository fRepository;

	public LinkManager(TeamRepository repository) {
		fRepository = repository;
	}

	public TeamRepository getTeamRepository() {
		return fRepository;
	}

	public IReferenceFactory referenceFactory() {
		return LinkTypes.REFERENCES;
	}
}
