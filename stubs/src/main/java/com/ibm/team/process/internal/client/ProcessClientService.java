// Stand-in for the team platform's process client service (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.TeamRepositoryException;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import team.platform.stubs.internal.ConfigurationElement;
import team.platform.stubs.internal.ProcessConfiguration;
import team.platform.stubs.internal.ProjectArea;

import com.ibm.team.repository.client.internal.TeamRepository;

public class ProcessClientService implements com.ibm.team.process.client.IProcessItemService, com.ibm.team.process.client.IProcessClientService {

	// Stand-in: the process services of the in-memory repository.
	private final TeamRepository fRepository;

	public ProcessClientService(TeamRepository repository) {
		fRepository = repository;
	}

	public TeamRepository getTeamRepository() {
		return fRepository;
	}

	/** The process of the area: read from its project area's stored process specification. */
	public IClientProcess getClientProcess(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		final ProjectArea projectArea = (ProjectArea) fRepository.store().fetch(processArea.getProjectArea());
		return new IClientProcess() {
			public IProcessConfigurationData getProjectConfigurationData(String configurationDataId, IProgressMonitor m) {
				Element data = ProcessConfiguration.configurationData(ProcessConfiguration.parse(projectArea.getProcessSpecification()), configurationDataId);
				return data == null ? null : new ConfigurationElement(data);
			}

			/** The "role" elements of the specification. */
			public IRole[] getRoles(IProcessArea area, IProgressMonitor m) {
				Document spec = ProcessConfiguration.parse(projectArea.getProcessSpecification());
				List<IRole> roles = new ArrayList<IRole>();
				NodeList list = spec.getElementsByTagName("role"); //$NON-NLS-1$
				for (int i = 0; i < list.getLength(); i++)
					roles.add(new ConfigurationElement((Element) list.item(i)));
				return roles.toArray(new IRole[0]);
			}
		};
	}

	public com.ibm.team.process.client.workingcopies.IWorkingCopyManager getWorkingCopyManager() {
		return new com.ibm.team.process.client.workingcopies.IWorkingCopyManager() {
			public com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy createPrivateWorkingCopy(IProcessArea processArea) {
				return new team.platform.stubs.internal.ProcessContainerWorkingCopy((team.platform.stubs.internal.ProjectArea) processArea);
			}
		};
	}

	/**
	 * Whether the logged-in user is in the repository permission group (e.g. JazzAdmins): the
	 * setting workitem.<group> lists the user ids of its members, comma separated.
	 */
	public boolean assertPermission(String group, IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		com.ibm.team.repository.common.IContributor user = fRepository.loggedInContributor();
		if (user == null)
			return false;
		// In this stub, group membership comes only from a JVM system property, not from the
		// repository as the platform's process service would check it; an unset property gives an
		// empty list, so the user is never a member.
		for (String userId : System.getProperty("workitem." + group, "").split(",")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (userId.trim().equals(user.getUserId()))
				return true;
		return false;
	}

	public List<Object> fetchCompleteIterationStructure(com.ibm.team.process.common.IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<Object> result = new ArrayList<Object>();
		for (com.ibm.team.process.common.IDevelopmentLine line : fRepository.store().<com.ibm.team.process.common.IDevelopmentLine> all(com.ibm.team.process.common.IDevelopmentLine.ITEM_TYPE)) {
			if (line.getProjectArea() != null && line.getProjectArea().sameItemId(projectArea)) {
				result.add(line);
				addIterations(line.getIterations(), result);
			}
		}
		return result;
	}

	private void addIterations(com.ibm.team.process.common.IIterationHandle[] iterations, List<Object> result) {
		for (com.ibm.team.process.common.IIterationHandle handle : iterations) {
			Object iteration = fRepository.store().current(handle.getItemId());
			if (iteration instanceof com.ibm.team.process.common.IIteration) {
				result.add(iteration);
				addIterations(((com.ibm.team.process.common.IIteration) iteration).getChildren(), result);
			}
		}
	}
}
