/*
 * Section part for work item forms that lays its child parts into a wrapping composite inside its
 * section and can find a child by id. The four constructors only forward to the matching
 * TeamFormSectionPart constructors. createContent builds the section body from getParts, and
 * getPart searches that same array, so both see the parts given at construction.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class WorkItemTeamFormSectionPart extends TeamFormSectionPart {

	public WorkItemTeamFormSectionPart(IManagedForm managedForm, String id, TeamFormPart[] parts) {
		super(managedForm, id, parts);
	}

	public WorkItemTeamFormSectionPart(IManagedForm managedForm, int expansionStyle, String id, TeamFormPart[] parts) {
		super(managedForm, expansionStyle, id, parts);
	}

	public WorkItemTeamFormSectionPart(IManagedForm managedForm, Composite composite, int expansionStyle, String id, TeamFormPart[] parts) {
		super(managedForm, composite, expansionStyle, id, parts);
	}

	public WorkItemTeamFormSectionPart(IManagedForm managedForm, Section expandableSection, String id, TeamFormPart[] parts) {
		super(managedForm, expandableSection, id, parts);
	}

    protected Control createContent(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();
        // The body is parented on getSection(), so the section must already exist when
        // createContent is called.
        final Composite container = toolkit.createComposite(getSection(), SWT.WRAP);
        createPartContents(container, toolkit, getParts(), false, false);
        return container;
    }

	/**
	 * Unlike the container's lookup, this tolerates a null parts array and returns null; otherwise
	 * it returns the first part with a matching id.
	 */
	public TeamFormPart getPart(String id) {
	    
	    if (getParts() != null) {
    		for (TeamFormPart part : getParts()) {
    			if (part.getId().equals(id)) {
    				return part;
    			}
    		}
	    }
		return null;
	}
	
	@Override
	public TeamFormPart[] getParts() {
		return super.getParts();
	}
}
