// Stand-in for the team platform's auditable client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.common.model.ItemProfile;
import java.util.List;

public interface IAuditableClient extends com.ibm.team.workitem.common.IAuditableCommon {

	ITeamRepository getTeamRepository();

	/** The logged-in contributor. */
	IContributor getUser();

	/** The item if this client holds it, else null; the in-memory repository holds every item. */
	<T> T findCachedAuditable(IAuditableHandle handle, ItemProfile<T> profile);

	<T> List<T> findCachedAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile);

	/** Resolves the handles; an item the user may not read comes back as null instead of failing the call. */
	<T> List<T> resolveAuditablesPermissionAware(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;

	/** The current state of the item, fetched from the repository (not from a cache). */
	<T> T fetchCurrentAuditable(com.ibm.team.repository.common.IAuditableHandle handle, ItemProfile<T> profile, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;

	/** All items of the profile's item type that this client holds (the in-memory repository holds every item). */
	<T> List<T> findAllCachedAuditables(ItemProfile<T> profile);

	/** All items of the profile's item type that the repository holds. */
	<T> List<T> findAuditables(ItemProfile<T> profile, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;

	/** The project area's development line (its project development line); null when it has none. */
	com.ibm.team.process.common.IDevelopmentLine findDefaultDevelopmentLine(com.ibm.team.process.common.IProjectAreaHandle projectArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
