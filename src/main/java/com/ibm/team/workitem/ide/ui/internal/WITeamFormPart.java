package com.ibm.team.workitem.ide.ui.internal;

import com.ibm.team.ui.editor.TeamFormPart;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class for providing Work Item specific Icons to the base TeamFormPart.
 */
public abstract class WITeamFormPart extends TeamFormPart {
	
	/**
	 * Obtain the list of usages for a given Icon.
	 * @param iconName the icon to look up
	 * @return A list string where each string is one known usage of the icon.
	 */
	public List<String> getIconUsage(final String iconName) {
		// By default no usages are known, so a new empty list is returned each time. Subclasses
		// override this to report their icons.
		return new ArrayList<String>();
	}
}
