package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

/**
 * Provides a single method to mark whatever needs to be dirty
 *
 */
public interface IDirtyStateTracker {

	/**
	 * Mark whoever needs to be dirty as such
	 */
	void setDirty();
	
}
