// Stand-in for the team platform's item handle (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common;

public interface IItemHandle {

	UUID getItemId();

	UUID getStateId();

	/** The repository this handle belongs to (an ITeamRepository), or null. */
	Object getOrigin();

	IItemType getItemType();

	boolean sameItemId(IItemHandle other);

	boolean sameStateId(IItemHandle other);

	boolean hasStateId();
}
