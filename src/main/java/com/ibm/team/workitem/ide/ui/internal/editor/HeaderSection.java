/*
 * Builds the header area of a work item editor from the presentation descriptors listed under one
 * header id, creating one form part per descriptor and laying the parts out as label and content
 * pairs. createParts remembers the first part bound to the summary attribute. setFocus falls back
 * to that part, and focus passed on from it is handed to the editor. dispose also disposes the
 * parent composite given to createContent, so createContent must run before dispose.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;
import com.ibm.team.ui.internal.editor.TeamFormConfiguration;
import com.ibm.team.ui.internal.editor.TeamFormLayout;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class HeaderSection extends TeamFormPartContainer {

	private String fHeaderId;	
	private WorkItemWorkingCopy fWorkingCopy;
	private Map<String, List<AbstractPresentationDescriptor>> fPresentations;
	private TeamFormPart fSummaryPart;
	private Composite fParent;
	
	public HeaderSection(WorkItemWorkingCopy workingCopy, Map<String, List<AbstractPresentationDescriptor>> presentations, String headerId) {
		super();
		fHeaderId = headerId;
		fWorkingCopy = workingCopy;
		fPresentations = presentations;
	}
	
	/**
	 * Each part is initialized with this container's site before its content is created, and
	 * PresentationParts are flagged as header parts first. Controls that already carry layout data
	 * keep it; the others are filled according to the part's stretch flags.
	 */
	public void createContent(Composite parent) {
		ITeamFormLayout formLayout = TeamFormLayouts.createLayout(parent, TeamFormConfiguration.HORIZONTAL_LABEL_CONTENT_CONFIGURATION);
		fParent = parent;
		parent.setBackground(null);
		TeamFormPart[] parts = getParts(); 
		for (TeamFormPart part : parts) {
			part.init(getSite());
			if (part instanceof PresentationPart) {
				((PresentationPart)part).setIsHeader(true);
			}
			Control c = createPartContent(parent, part);
			if (c != null && c.getLayoutData() == null) {
				((TeamFormLayout)formLayout).fill(c, part.stretchHorizontally(), part.stretchVertically());
			}
		}	
	}

	protected TeamFormPart[] createParts() {
		List<TeamFormPart> parts = new ArrayList<TeamFormPart>();		
		List<AbstractPresentationDescriptor> descriptors = null;
		// A null header id, or an id with no descriptors, yields an empty part array. Descriptors
		// for which no part is created are skipped.
		if (fHeaderId != null) {
			descriptors = fPresentations.get(fHeaderId);
		}
		if (descriptors != null && !descriptors.isEmpty()) {
			for (AbstractPresentationDescriptor desc : descriptors) {
				TeamFormPart part = WorkItemEditorParts.createPart(fWorkingCopy, desc);
				if (part != null) {
					parts.add(part);
					// Only the first created part whose descriptor names the summary attribute is
					// kept.
					if (fSummaryPart == null && desc instanceof PresentationDescriptor && WorkItemAttributes.SUMMARY.equals(((PresentationDescriptor)desc).getAttributeId())) {
						fSummaryPart = part;
					}
				}
			}
		}
		return parts.toArray(new TeamFormPart[parts.size()]);
	}

	@Override
	public void passFocus(TeamFormPart part) {
		// When the summary part passes focus on inside a WorkItemEditor, the editor decides where
		// focus goes instead of this container.
		if (getManagedForm().getContainer() instanceof WorkItemEditor && part == fSummaryPart) {
			((WorkItemEditor)getManagedForm().getContainer()).passFocus(null);
		} else {
			super.passFocus(part);
		}
	}
	
	@Override
	public void setFocus() {
		Control lastFocusControl = getLastFocusControl();
		// Restores the last focused control if there is one, otherwise focuses the summary part;
		// with neither, nothing gets focus.
		if (lastFocusControl != null) {
			lastFocusControl.setFocus();
		} else if (fSummaryPart != null) {
			fSummaryPart.setFocus();
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		fParent.dispose();
	}
}
