// Stand-in for the team platform's shared item change event (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IItem;

public interface ISharedItemChangeEvent {

	/** The item's state after the change (its last state when it was deleted). */
	IItem getSharedItem();
}
