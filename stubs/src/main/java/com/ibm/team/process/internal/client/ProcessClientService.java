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
}
