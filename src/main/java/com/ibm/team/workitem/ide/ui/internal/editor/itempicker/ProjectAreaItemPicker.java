/*
 * Process area picker limited to project areas through its filter.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

public class ProjectAreaItemPicker extends ProcessAreaItemPicker {

	@Override
	protected boolean isProjectAreasOnly() {
		return true;
	}

}
