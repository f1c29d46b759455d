/*
 * Callbacks invoked by the add, edit and remove controls.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

public interface AddEditRemoveUi {
	
	public void addEvent();
	
	public void editEvent();

	public void removeEvent();

}
