/*
 * Provides the process aspect editor page for approval tracking, which loads one tracking per
 * workflow from the configuration and shows them in a single form section. readElements first
 * loads the workflows from the workflow configuration data, then the stored trackings, then adds
 * an empty tracking for each workflow that lacks one and sorts the list by workflow. commit writes
 * the list back through ApprovalTrackingManager. Users cannot add or create trackings, because the
 * set follows the workflows. The selected tracking reaches the section part through the managed
 * form's input.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.approvaltracking;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AbstractWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class ApprovalTrackingAspectEditor extends AbstractWorkItemAspectEditor{
	private ApprovalTrackingPart fApprovalTracking;
	private ManagedForm fManagedForm;
	/**
	 * Reset on each readElements call, and may gain placeholder workflows that readTrackings
	 * appends for stored ids it cannot resolve.
	 */
	List<WFWorkflow> fWorkflows;

	private static final IAspectMessageProvider MESSAGE_PROVIDER = new IAspectMessageProvider()
	{
		@Override
		public String getChooseMessage() {
			return Messages.ApprovalTrackingAspectEditor_CHOSSE_APPROVAL_TRACKING;
		}

		@Override
		public String getSameIdMessage() {
			return Messages.ApprovalTrackingAspectEditor_ID_EXISTS;
		}

		@Override
		public String getEnterIdMessage() {
			return Messages.ApprovalTrackingAspectEditor_ENTER_ID;
		}
	};

	
	ApprovalTrackingAspectEditor(String configurationDataId) {
		super(configurationDataId);
		
		setHelpContextId("com.ibm.team.workitem.ide.ui.approval_tracking_aspect_editor"); //$NON-NLS-1$
	}

	/**
	 * Returning false here and null from createNewElement keeps the list fixed to one tracking per
	 * workflow.
	 */
	@Override
	protected boolean canAdd() {
		return false;
	}

	@Override
	protected void commit(List<? extends ModeledElement> elements, IMemento memento) {
		ApprovalTrackingManager.writeTrackings(memento, (List<ApprovalTracking>) elements);
	}

	@Override
	protected void createEditorArea(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		fManagedForm = new ManagedForm(toolkit, toolkit.createScrolledForm(parent));
		ScrolledForm form = fManagedForm.getForm();
		// Lets the scrolled form fill its cell, with a preferred size of 300 by 200 pixels.
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(form);
		Composite body = form.getBody();
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		body.setLayout(layout);
		fApprovalTracking = new ApprovalTrackingPart(getProcessContainerWorkingCopy(), this);
		TeamFormSectionPart approvalTrackingSection = new TeamFormSectionPart(fManagedForm,
				Section.TITLE_BAR, Messages.ApprovalTrackingAspectEditor_APPROVAL_TRACKING, new TeamFormPart[] {
						fApprovalTracking });
		// Attaching left at 0% and right at 100% stretches the section across the full body width,
		// pinned to the top, while its height follows its content.
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(0);
		approvalTrackingSection.getSection().setLayoutData(formData);
		fManagedForm.addPart(approvalTrackingSection);
	}

	@Override
	protected ModeledElement createNewElement() {
		return null;
	}

	@Override
	protected void doDispose() {
		// Nulling the field makes a second dispose a no-op.
		if(fManagedForm != null) {
			fManagedForm.dispose();
			fManagedForm = null;
		}
	}

	@Override
	protected IAspectMessageProvider getMessageProvider() {
		return MESSAGE_PROVIDER;
	}

	@Override
	protected void inputChanged(ModeledElement newElement) {
		// ManagedForm.setInput hands the element to each registered part, which is how the
		// tracking part learns the selected tracking.
		fManagedForm.setInput(newElement);
	}


	private List<WFWorkflow> readWorkflows() {
		ModelElement workflowElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
		// Without workflow configuration data the list is empty, so readElements then yields only
		// the stored trackings.
		if (workflowElement != null)
		{
			return WorkflowManager.readWorkflows(workflowElement);
		}
		return new ArrayList<WFWorkflow>();
	}
	
	@Override
	protected List<? extends ModeledElement> readElements(ModelElement configurationElement) {
		fWorkflows = readWorkflows();
		List<ApprovalTracking> trackings = ApprovalTrackingManager.readTrackings(configurationElement, fWorkflows);
		// every workflow gets a tracking, even if none is configured yet
		for(WFWorkflow w : fWorkflows) {
			boolean found = false;
			for(ApprovalTracking t : trackings) {
				// Comparing by identity works because readTrackings attaches the same WFWorkflow
				// objects it finds in fWorkflows.
				if(w == t.getWorkflow()) {
					found = true;
					break;
				}
			}
			if(!found)
				trackings.add(new ApprovalTracking(w.getIdentifier(), w));
		}
		// The final order comes only from the comparator applied to each tracking's workflow, not
		// from the stored or appended order.
		final AspectEditorUtil.WorkflowComparator comp = new AspectEditorUtil.WorkflowComparator();
		Collections.sort(trackings, new Comparator<ApprovalTracking>() {
			@Override
			public int compare(ApprovalTracking o1, ApprovalTracking o2) {
				return comp.compare(o1.getWorkflow(), o2.getWorkflow());
			}			
		});
		return trackings;
	}

}
