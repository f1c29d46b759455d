// Stand-in for the team platform's cross-tool linking cache (not served by any registry): only what this plug-in calls.
package com.ibm.team.calm.foundation.client.linking;

import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CALMLinkingCache {

	/*
	 * The cross-tool link types of items of a type in a project area, and the tools that serve them
	 * (through the project area's project links). The stand-in server has no project links to other
	 * tools: the one provider of a link type with a picker is the project area's own repository,
	 * whose item pickers (team.platform.stubs.itemPickers) pick its work items.
	 */
	private final IItemType fItemType;
	private final IProjectAreaHandle fProjectArea;

	public CALMLinkingCache(IItemType itemType, IProjectAreaHandle projectArea) {
		fItemType = itemType;
		fProjectArea = projectArea;
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	public List<CALMLinkTypeInformation> getAvailableLinkTypes() {
		return CALMLinkTypeInformationRegistry.getAllLinkTypeInformations(fItemType);
	}

	/** The tools that serve the link type for this project area: its own repository, for a link type with a picker. */
	public Collection<ServiceProvider> getServiceProviders(CALMLinkTypeInformation linkType) {
		if (!linkType.hasPickerServiceDescriptionForTarget())
			return Collections.emptyList();
		com.ibm.team.repository.client.ITeamRepository repository = (com.ibm.team.repository.client.ITeamRepository) fProjectArea.getOrigin();
		return Collections.singletonList(new ServiceProvider(java.net.URI.create(repository.getRepositoryURI()), repository.getRepositoryURI()));
	}

	/** Reads the project area's project links; the stand-in server has none to read. */
	public void initialize(org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
	}
}
