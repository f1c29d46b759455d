// Stand-in for the team platform's collaboration presence event (not served by any registry): only what this plug-in calls.
package com.ibm.team.collaboration.core.session;

public class CollaborationPresenceEvent {

	/** A user of the collaboration service: the contributor's item id. */
	public static class User {
		private final com.ibm.team.repository.common.UUID fUUID;

		public User(com.ibm.team.repository.common.UUID uuid) {
			fUUID = uuid;
		}

		public com.ibm.team.repository.common.UUID getUUID() {
			return fUUID;
		}
	}

	private final User fUser;
	private final CollaborationPresenceStatus fStatus;

	public CollaborationPresenceEvent(User user, CollaborationPresenceStatus status) {
		fUser = user;
		fStatus = status;
	}

	public User getUser() {
		return fUser;
	}

	public CollaborationPresenceStatus getStatus() {
		return fStatus;
	}
}
