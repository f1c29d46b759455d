// Stand-in for the team platform's client uri utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.client.internal.util;

import com.ibm.team.repository.client.ITeamRepository;
import java.net.URI;
import team.platform.stubs.internal.TeamRepositoryData;

public class ClientURIUtils {

	/** The repository (of the stand-in's repositories) whose URI the given URI starts with, or null. */
	public static ITeamRepository findTeamRepository(URI uri) {
		return guessTeamRepository(uri, false);
	}

	/**
	 * The repository whose URI the given URI starts with (the longest one), or null; with
	 * loggedInOnly, only a repository that is logged in.
	 */
	public static ITeamRepository guessTeamRepository(URI uri, boolean loggedInOnly) {
		if (uri == null || !uri.isAbsolute())
			return null;
		String s = uri.toString();
		ITeamRepository result = null;
		for (ITeamRepository repository : TeamRepositoryData.getRepositories()) {
			String root = repository.getRepositoryURI();
			if ((s.startsWith(root) || s.equals(root.substring(0, root.length() - 1)))
					&& (!loggedInOnly || repository.loggedIn())
					&& (result == null || root.length() > result.getRepositoryURI().length()))
				result = repository;
		}
		return result;
	}


	/** The URI with the repository's own URI replaced by its public one (this repository has one URI). */
	public static URI toPublicRepositoryURI(URI uri) {
		ITeamRepository repository = findTeamRepository(uri);
		if (repository == null)
			return uri;
		String root = repository.getRepositoryURI();
		String publicRoot = ((com.ibm.team.repository.client.internal.TeamRepository) repository).publicUriRoot();
		return URI.create(publicRoot + uri.toString().substring(Math.min(root.length(), uri.toString().length())));
	}
}
