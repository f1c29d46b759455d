/*
 * Builds an editor page that shows a single approvals section for a work item. createFormContent
 * looks up this tab's presentation descriptors by tab id and takes the first section descriptor.
 * It builds form parts from the descriptors listed under that section's element id and wraps them
 * in one section part that fills the page. The first ApprovalsPart among those parts is kept so
 * setApprovalSelection can forward to it, and dispose drops that reference.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.editor.part.ApprovalsPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Page designed to show approvals.
 */
public class ApprovalsTab extends PresentationTab {

	/** Identifier of this page. */
	public static final String TAB_ID = "com.ibm.team.workitem.ide.ui.editor.page.approvals"; //$NON-NLS-1$

	public static Map<String, String> SLOTS = Collections.emptyMap();
	public static List<String> SMALL_SLOTS = Collections.emptyList();

	private ApprovalsPart fApprovalsPart;

	/**
	 * Create the Approvals Page.
	 */
	public ApprovalsTab() {
		super(TAB_ID, Messages.ApprovalsTab_APPROVALS_TABNAME);
	}

	public ApprovalsTab(String id, String label) {
		super(id, label);
	}
	

	protected void createFormContent(IManagedForm managedForm) {
		// Presentations and working copy must both be set before the form is built, or the
		// assertions fail.
		Assert.isNotNull(getPresentations());
		Assert.isNotNull(getWorkingCopy());
		
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		body.setLayout(Util.createPageFormLayout());

		SectionDescriptor approvalsDesc = null;
		
		// With no descriptors for this tab id the page stays empty, and the help listener at the
		// end is not hooked either.
		if (getPresentations().get(getId()) == null) {
			return;
		}

		List<AbstractPresentationDescriptor> sections = getPresentations().get(getId());
		// Only the first SectionDescriptor is used; any later ones are ignored.
		for (AbstractPresentationDescriptor desc : sections) {
			if (desc instanceof SectionDescriptor) {
				approvalsDesc = (SectionDescriptor) desc;
				break;
			}
		}

		TeamFormSectionPart approvalsSection = null;
		if (approvalsDesc != null) {

			List<TeamFormPart> parts = new ArrayList<TeamFormPart>();
			List<AbstractPresentationDescriptor> descriptors = getPresentations()
			.get(approvalsDesc.getElementId());
			if (descriptors != null && !descriptors.isEmpty()) {
				for (AbstractPresentationDescriptor d : descriptors) {
					// Descriptors for which createPart returns null are skipped, so parts may be
					// shorter than descriptors.
					TeamFormPart part = WorkItemEditorParts.createPart(getWorkingCopy(), d);
					if (part != null) {
						parts.add(part);
					}
				}
			}
			// A section is created only when at least one part was built; otherwise nothing is
			// added to the body.
			if (parts.size() > 0) {
				for (TeamFormPart formPart : parts) {
					// If none of the parts is an ApprovalsPart, fApprovalsPart stays null.
					if (formPart instanceof ApprovalsPart) {
						fApprovalsPart = (ApprovalsPart) formPart;
						break;
					}
				}

				String title = Messages.ApprovalsTab_APPROVALS_SECTIONNAME;
				// A "title" property on the section descriptor overrides the default localized
				// section name.
				if (approvalsDesc.getProperties() != null 
						&& approvalsDesc.getProperties().get("title") != null)// no translation needed //$NON-NLS-1$
					title = (String) approvalsDesc.getProperties().get("title");// no translation needed //$NON-NLS-1$

				// The section always has a title bar and starts expanded only when the descriptor
				// says so.
				int style = ExpandableComposite.TITLE_BAR;
				if (approvalsDesc.isExpanded()) {
					style |= ExpandableComposite.EXPANDED;
				}
				approvalsSection = new WorkItemTeamFormSectionPart(managedForm, style, title, parts.toArray(new TeamFormPart[parts.size()])){
					public void setFocus() {
						// Before any control in the section has held focus, focus goes to the
						// first part, which exists because parts is non-empty here.
						if(this.getLastFocusControl()==null){
							getParts()[0].setFocus();
						}else{
							super.setFocus();
						}
					}
				};
			}
		}
		if (approvalsSection != null) {

			// Layout the sections and parts in the form
			FormData data = new FormData();
			// Attaching all four edges at 0% and 100% stretches the section over the whole body,
			// and the 1x1 size hint lets these attachments, not the content's preferred size, set
			// its bounds.
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.width= 1;
			data.height = 1;
			approvalsSection.getSection().setLayoutData(data);

			addPart(approvalsSection);
			approvalsSection.setFormInput(getEditorInput());
		}
		HelpContextIds.hookHelpListener(form,"com.ibm.team.workitem.ide.ui.work_item_editor_approvals_page"); //$NON-NLS-1$
	}

	/**
	 * Selects the given approval in the approvals part.
	 */
    public void setApprovalSelection(Object element) {
		// Requires that createFormContent found an ApprovalsPart; fApprovalsPart is null before
		// that, after dispose, or when no such part was built.
		fApprovalsPart.setApprovalSelection(element);
	}

	public void dispose() {
		fApprovalsPart = null;
		super.dispose();
	}

	
}
