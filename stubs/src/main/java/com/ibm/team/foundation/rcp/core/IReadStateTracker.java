// Stand-in for the team platform's read state tracker (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core;

public interface IReadStateTracker {

	// Stand-in: whether the user has read the latest state of an item.
	boolean isMarkedRead();

	void markRead();
}
