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

	public com.ibm.team.links.common.ILinkQueryPage findLinks(String linkTypeId, com.ibm.team.links.common.IReference reference, org.eclipse.core.runtime.IProgressMonitor monitor) {
		final java.util.List<com.ibm.team.links.common.ILink> links = new java.util.ArrayList<com.ibm.team.links.common.ILink>();
		if (reference instanceof com.ibm.team.links.common.IItemReference) {
			for (com.ibm.team.links.common.ILink link : Links.find(fRepository, ((com.ibm.team.links.common.IItemReference) reference).getReferencedItem()))
				if (link.getLinkTypeId().equals(linkTypeId))
					links.add(link);
		}
		return () -> links;
	}
}
