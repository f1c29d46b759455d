/*
 * Builds a section with no header out of presentation parts. createParts looks up the section's
 * element id in the presentations map, creates one part for each descriptor through
 * WorkItemEditorParts and drops nulls. An unknown id or an empty list gives no parts.
 * createContent lays the parts out in a label and content form layout.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.internal.editor.TeamFormLayout;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorParts;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemTeamFormPartContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TeamFormHeadlessSection extends WorkItemTeamFormPartContainer {
	private WorkItemWorkingCopy fWorkingCopy;
	private Map<String, List<AbstractPresentationDescriptor>> fPresentations;
	private SectionDescriptor fDescriptor;

	public TeamFormHeadlessSection(WorkItemWorkingCopy workingCopy, 
				  Map<String, List<AbstractPresentationDescriptor>> presentations, 
				  SectionDescriptor sectionDescriptor) {
		super();
		fDescriptor = sectionDescriptor;
		fWorkingCopy = workingCopy;
		fPresentations = presentations;
	}
	
	public void createContent(Composite parent) {
		ITeamFormLayout formLayout = TeamFormLayouts.createLayout(parent, ITeamFormConfiguration.LABEL_CONTENT_CONFIGURATION);
		TeamFormPart[] parts = getParts();
		for (TeamFormPart part : parts) {
			// Each part is initialised with the site before its content is created, because parts
			// such as TeamAreaAttributePart call getSite during creation.
			part.init(getSite());
			Control c = createPartContent(parent, part);
			// Only controls that the part left without layout data are filled, so parts that
			// placed themselves through the form layout keep their own data.
			if (c != null && c.getLayoutData() == null) {
				((TeamFormLayout)formLayout).fill(c, part.stretchHorizontally(), part.stretchVertically());
			}
		}
	}
	
	protected TeamFormPart[] createParts() {
		List<TeamFormPart> parts = new ArrayList<TeamFormPart>();
		List<AbstractPresentationDescriptor> descriptors = fPresentations.get(fDescriptor.getElementId());
		if (descriptors != null && !descriptors.isEmpty()) {
			for (AbstractPresentationDescriptor desc : descriptors) {
				TeamFormPart part = WorkItemEditorParts.createPart(fWorkingCopy, desc);
				if (part != null) {
					parts.add(part);
				}
			}
		}
		return parts.toArray(new TeamFormPart[parts.size()]);
	}

}
