// Stand-in for the team platform's auditable client: resolves handles to the stored items of the repository.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class AuditableClient implements IAuditableClient {

	private final TeamRepository fRepository;

	public AuditableClient(TeamRepository repository) {
		fRepository = repository;
	}

	public ITeamRepository getTeamRepository() {
		return fRepository;
	}

	public IContributor getUser() {
		return fRepository.loggedInContributor();
	}

	@SuppressWarnings("unchecked")
	public <T> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		// In this stub, the profile and monitor are ignored and the whole item is returned from
		// the repository's in-memory store, unlike the platform's client, which fetches from the
		// server only the properties the profile names.
		return (T) fRepository.store().fetch(handle);
	}

	public <T> List<T> resolveAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		List<T> result = new ArrayList<T>();
		for (IAuditableHandle handle : handles)
			result.add(resolveAuditable(handle, profile, monitor));
		return result;
	}

	@SuppressWarnings("unchecked")
	public <T> T findCachedAuditable(IAuditableHandle handle, ItemProfile<T> profile) {
		return handle == null ? null : (T) fRepository.store().current(handle.getItemId());
	}

	public <T> List<T> findCachedAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile) {
		List<T> result = new ArrayList<T>();
		for (IAuditableHandle handle : handles) {
			T item = findCachedAuditable(handle, profile);
			if (item != null)
				result.add(item);
		}
		return result;
	}

	public String getPublicRepositoryURI() {
		return fRepository.publicUriRoot();
	}

	public IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea, IProgressMonitor monitor) throws TeamRepositoryException {
		TeamArea area = (TeamArea) fRepository.store().fetch(teamArea);
		IDevelopmentLineHandle line = area.getDevelopmentLine() != null ? area.getDevelopmentLine() : ((IProjectArea) fRepository.store().fetch(area.getProjectArea())).getProjectDevelopmentLine();
		return line == null ? null : (IDevelopmentLine) fRepository.store().fetch(line);
	}

	public <T> List<T> resolveAuditablesPermissionAware(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		List<T> result = new ArrayList<T>();
		for (IAuditableHandle handle : handles) {
			try {
				result.add(resolveAuditable(handle, profile, monitor));
			} catch (com.ibm.team.repository.common.PermissionDeniedException e) {
				result.add(null);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public <T> T fetchCurrentAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		// As in resolveAuditable, the profile is ignored and the stored item is returned whole,
		// whereas the platform fetches the item's current state with only the profile's
		// properties.
		return (T) fRepository.store().fetch(handle);
	}

	public <T> List<T> findAllCachedAuditables(ItemProfile<T> profile) {
		return fRepository.store().<T> all(profile.getItemType());
	}

	public <T> List<T> findAuditables(ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		return fRepository.store().all(profile.getItemType());
	}

	public IDevelopmentLine findDefaultDevelopmentLine(com.ibm.team.process.common.IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IDevelopmentLineHandle line = ((IProjectArea) fRepository.store().fetch(projectArea)).getProjectDevelopmentLine();
		return line == null ? null : (IDevelopmentLine) fRepository.store().fetch(line);
	}

	/** The process of the area: its roles are those of its project area's process specification. */
	public com.ibm.team.workitem.common.IAuditableCommonProcess getProcess(com.ibm.team.process.common.IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		final com.ibm.team.process.client.IProcessItemService service = (com.ibm.team.process.client.IProcessItemService) fRepository.getClientLibrary(com.ibm.team.process.client.IProcessItemService.class);
		return new com.ibm.team.workitem.common.IAuditableCommonProcess() {
			public List<com.ibm.team.process.common.IRole> getRoles(com.ibm.team.process.common.IProcessArea area, IProgressMonitor m) throws TeamRepositoryException {
				return java.util.Arrays.asList(service.getClientProcess(area, m).getRoles(area, m));
			}
		};
	}
}
