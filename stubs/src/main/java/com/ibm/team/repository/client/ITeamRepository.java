// Stand-in for the team platform's team repository (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IContributor;

public interface ITeamRepository {

	String getRepositoryURI();

	String publicUriRoot();

	Object getClientLibrary(Class clientLibraryClass);

	IItemManager itemManager();

	IContentManager contentManager();

	IContributorManager contributorManager();

	IContributor loggedInContributor();

	boolean loggedIn();

	int getErrorState();
}
