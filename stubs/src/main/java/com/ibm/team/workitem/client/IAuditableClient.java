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
}
