/*
 * Process area picker that asks its dialog for team areas only.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

public class TeamAreaItemPicker extends ProcessAreaItemPicker {

	@Override
	protected boolean isTeamAreasOnly() {
		return true;
	}

}
