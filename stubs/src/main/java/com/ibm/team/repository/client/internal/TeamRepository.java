// Stand-in for the team platform's team repository (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client.internal;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import team.platform.stubs.internal.ClientLibraries;
import team.platform.stubs.internal.ContentManager;
import team.platform.stubs.internal.ContributorManager;
import team.platform.stubs.internal.ItemManager;
import team.platform.stubs.internal.ItemStore;

public class TeamRepository implements com.ibm.team.repository.client.ITeamRepository {

	/*
	 * The stand-in repository: an in-memory ItemStore loaded from the data file named by the system
	 * property workitem.data (see team.platform.stubs.internal.TeamRepositoryData), with the client
	 * libraries of team.platform.stubs.internal.ClientLibraries.
	 */
	private final String fRepositoryURI;
	private final ItemStore fStore = new ItemStore(this);
	private final Map<Class<?>, Object> fLibraries = new ConcurrentHashMap<Class<?>, Object>();
	private final ItemManager fItemManager = new ItemManager(this);
	private final ContentManager fContentManager = new ContentManager();
	private final ContributorManager fContributorManager = new ContributorManager(this);
	private IContributor fLoggedInContributor;

	public TeamRepository(String repositoryURI) {
		fRepositoryURI = repositoryURI.endsWith("/") ? repositoryURI : repositoryURI + "/"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The stored items of this repository. */
	public ItemStore store() {
		return fStore;
	}

	public void setLoggedInContributor(IContributor contributor) {
		fLoggedInContributor = contributor;
	}

	public String getRepositoryURI() {
		return fRepositoryURI;
	}

	public String publicUriRoot() {
		return fRepositoryURI;
	}

	/** The client library that implements the given interface (one instance per implementation). */
	public Object getClientLibrary(Class clientLibraryClass) {
		Class<?> implementation = ClientLibraries.implementation(clientLibraryClass);
		if (implementation == null)
			return null;
		return fLibraries.computeIfAbsent(implementation, c -> ClientLibraries.create(c, this));
	}

	public IItemManager itemManager() {
		return fItemManager;
	}

	public IContentManager contentManager() {
		return fContentManager;
	}

	public IContributorManager contributorManager() {
		return fContributorManager;
	}

	public IContributor loggedInContributor() {
		return fLoggedInContributor;
	}

	public boolean loggedIn() {
		return fLoggedInContributor != null;
	}

	/** 0 while the repository is reachable; the in-memory repository always is. */
	public int getErrorState() {
		return 0;
	}

	@Override
	public String toString() {
		return fRepositoryURI;
	}
}
