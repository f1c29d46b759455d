/*
 * Listener told which work item type was added or removed.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

public interface IWITypeListener {
	
	public void typeAdded(TypeCategory.Type type);
	public void typeRemoved(TypeCategory.Type type);

}
