// Stand-in for the team platform's enumeration client: the enumerations a project area stores in the repository.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IEnumerationClient;
import com.ibm.team.workitem.common.internal.enumeration.Enumeration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class EnumerationClient implements IEnumerationClient {

	private final TeamRepository fRepository;

	public EnumerationClient(TeamRepository repository) {
		fRepository = repository;
	}

	public Enumeration[] resolveEnumerations(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<Enumeration> result = new ArrayList<Enumeration>();
		for (Enumeration enumeration : fRepository.store().<Enumeration> all(Enumeration.ITEM_TYPE))
			if (enumeration.getProjectArea() != null && enumeration.getProjectArea().sameItemId(projectArea))
				result.add(enumeration);
		return result.toArray(new Enumeration[result.size()]);
	}

	/** A new enumeration with the id of a stored one of the same project area takes its place. */
	public void save(Enumeration enumeration, IProgressMonitor monitor) throws TeamRepositoryException {
		if (enumeration.isNewItem()) {
			for (Enumeration stored : resolveEnumerations(enumeration.getProjectArea(), monitor))
				if (stored.getIdentifier().equals(enumeration.getIdentifier()))
					fRepository.store().delete(stored);
		}
		fRepository.store().save(enumeration);
	}

	/** Deletes the stored enumeration with the id of the given one in its project area. */
	public void delete(Enumeration enumeration, IProgressMonitor monitor) throws TeamRepositoryException {
		for (Enumeration stored : resolveEnumerations(enumeration.getProjectArea(), monitor))
			if (stored.getIdentifier().equals(enumeration.getIdentifier()))
				fRepository.store().delete(stored);
	}
}
