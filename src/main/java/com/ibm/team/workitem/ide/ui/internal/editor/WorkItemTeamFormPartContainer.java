/*
 * Form part container that adds lookup of a child part by id; getParts just passes through to the
 * superclass.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

public abstract class WorkItemTeamFormPartContainer extends TeamFormPartContainer {

    @SuppressWarnings("unchecked")
    public TeamFormPart getPart(String id) {
        for (TeamFormPart part : getParts()) {
            if (part.getId().equals(id)) {
                return part;
            }
        }
        return null;
    }
    
	@Override
	public TeamFormPart[] getParts() {
		return super.getParts();
	}

}
