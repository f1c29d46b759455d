// Stand-in for the team platform's collaboration presence status (not served by any registry): only what this plug-in calls.
package com.ibm.team.collaboration.core.session;

public class CollaborationPresenceStatus {

	/* Whether a user is present (online, reachable for a chat). */
	private final boolean fActive;

	public CollaborationPresenceStatus(boolean active) {
		fActive = active;
	}

	public boolean isActive() {
		return fActive;
	}
}
