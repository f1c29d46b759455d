// Stand-in for the team platform's collaboration core (not served by any registry): only what this plug-in calls.
package com.ibm.team.collaboration.core;

public class CollaborationCore {

	/** The presence of the users (who is online). */
	public interface ICollaborationService {
		void addPresenceListener(com.ibm.team.collaboration.core.session.ICollaborationPresenceListener listener);

		void removePresenceListener(com.ibm.team.collaboration.core.session.ICollaborationPresenceListener listener);

		/** The user's presence. */
		com.ibm.team.collaboration.core.session.CollaborationPresenceStatus getPresenceStatus(com.ibm.team.repository.common.IContributor user, org.eclipse.core.runtime.IProgressMonitor monitor);
	}

	/*
	 * The stand-in has no chat server: a user is present while logged in to one of the stand-in
	 * repositories (the data file's logged-in user), which does not change during a session.
	 */
	private static final ICollaborationService fgService = new ICollaborationService() {
		private final java.util.List<com.ibm.team.collaboration.core.session.ICollaborationPresenceListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<com.ibm.team.collaboration.core.session.ICollaborationPresenceListener>();

		public void addPresenceListener(com.ibm.team.collaboration.core.session.ICollaborationPresenceListener listener) {
			fListeners.add(listener);
		}

		public void removePresenceListener(com.ibm.team.collaboration.core.session.ICollaborationPresenceListener listener) {
			fListeners.remove(listener);
		}

		public com.ibm.team.collaboration.core.session.CollaborationPresenceStatus getPresenceStatus(com.ibm.team.repository.common.IContributor user, org.eclipse.core.runtime.IProgressMonitor monitor) {
			boolean active = false;
			for (com.ibm.team.repository.client.ITeamRepository repository : team.platform.stubs.internal.TeamRepositoryData.getRepositories())
				active |= repository.loggedInContributor() != null && repository.loggedInContributor().sameItemId(user);
			return new com.ibm.team.collaboration.core.session.CollaborationPresenceStatus(active);
		}
	};

	public static ICollaborationService getCollaborationService() {
		return fgService;
	}
}
