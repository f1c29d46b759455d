// Stand-in for the team platform's collaboration presence listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.collaboration.core.session;

public interface ICollaborationPresenceListener {

	/** Told when the presence (online state) of a user changes. */
	void presenceNotification(CollaborationPresenceEvent event);
}
