// Stand-in for the team platform's contributor manager: saves a contributor's details (per-user settings).
package team.platform.stubs.internal;

import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContributorManager implements IContributorManager {

	private final TeamRepository fRepository;

	public ContributorManager(TeamRepository repository) {
		fRepository = repository;
	}

	/** Stores the details and links them to the contributor when they are new. */
	public IContributorDetails setContributorDetails(IContributor contributor, IContributorDetails details, IProgressMonitor monitor) throws TeamRepositoryException {
		// This stub ignores the progress monitor in both methods, unlike the client library, which
		// passes it on to its server requests.
		Auditable workingCopy = (Auditable) details;
		workingCopy.setProperty(ContributorDetails.CONTRIBUTOR, contributor.getItemHandle());
		IContributorDetails stored = (IContributorDetails) fRepository.store().save(workingCopy);
		Contributor current = (Contributor) fRepository.store().fetch(contributor);
		if (current.getDetails() == null || !current.getDetails().sameItemId(stored)) {
			Contributor copy = (Contributor) current.getWorkingCopy();
			copy.setProperty(Contributor.DETAILS, stored.getItemHandle());
			fRepository.store().save(copy);
		}
		return stored;
	}

	/** The contributors stored in the repository. */
	public java.util.List<IContributor> fetchAllContributors(IProgressMonitor monitor) throws TeamRepositoryException {
		return fRepository.store().all(IContributor.ITEM_TYPE);
	}
}
