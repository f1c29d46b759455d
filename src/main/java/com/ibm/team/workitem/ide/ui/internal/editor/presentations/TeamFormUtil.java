/*
 * Shows or hides a control inside a team form layout.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.ui.internal.editor.TeamFormData;

import org.eclipse.swt.widgets.Control;

public class TeamFormUtil {

	/**
	 * Turn the visibility on/off
	 * 
	 * @param control
	 * @param visible
	 */
	public static void setVisible(Control control, boolean visible) {
		// Setting ignore makes the layout skip a hidden control, so it leaves no empty gap.
		TeamFormData.setLayoutData(control, TeamFormData.getLayoutData(control).setIgnore(!visible));
		control.setVisible(visible);
	}
	

}
