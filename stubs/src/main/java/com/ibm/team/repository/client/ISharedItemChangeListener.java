// Stand-in for the team platform's shared item change listener (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client;

import java.util.List;

public interface ISharedItemChangeListener {

	/** Told of changed items (a list of ISharedItemChangeEvent). */
	void itemsChanged(List events);
}
