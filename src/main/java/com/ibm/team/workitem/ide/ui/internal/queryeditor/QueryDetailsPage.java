/*
 * Builds the details tab from the layout factory chosen for the editor input, with a details
 * section on the left and a sharing section on the right. The factory creates each inner part from
 * its part ID. Each part is wrapped in a TeamFormSectionPart and added to the page before the
 * editor input is passed to the managed form. When no factory exists for the input, the page is
 * left empty.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IQueryEditorLayoutFactory;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.QueryEditorPages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class QueryDetailsPage extends TeamFormPage {
	
	public static final String PAGE_ID = "com.ibm.team.workitem.query.editor.page.details"; //$NON-NLS-1$

	public QueryDetailsPage() {
		super(PAGE_ID, Messages.QueryDetailsPage_DETAILS_TAB_NAME);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		IQueryEditorLayoutFactory layoutFactory = QueryEditorPages.getLayoutFactory(getEditorInput());
		// Without a factory nothing is created, not even the body layout, so the tab stays blank.
		if (layoutFactory == null)
			return;
		
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		body.setLayout(layout);
		
		// details
		TeamFormPart detailsPart = layoutFactory.createPart("com.ibm.team.query.part.details"); //$NON-NLS-1$
		TeamFormSectionPart detailsSection = new TeamFormSectionPart(managedForm,
				264,
                Messages.QueryDetailsPage_DETAILS_SECTION_NAME, new TeamFormPart[] { detailsPart });
		// The details section spans from the left edge to the middle of the body, at 50 percent.
		FormData detailsFormData = new FormData();
		detailsFormData.top = new FormAttachment(0);
		detailsFormData.left = new FormAttachment(0);
		detailsFormData.right = new FormAttachment(50);
		detailsSection.getSection().setLayoutData(detailsFormData);
		addPart(detailsSection);
		
		// sharing
		TeamFormPart sharingPart = layoutFactory.createPart("com.ibm.team.query.part.sharing"); //$NON-NLS-1$
		TeamFormSectionPart sharingSection = new TeamFormSectionPart(managedForm,
				392,
                Messages.QueryDetailsPage_SHARING_SECTION_NAME, new TeamFormPart[] { sharingPart });
		// The sharing section starts 10 pixels right of the details section and runs to the right
		// edge. Its bottom is tied to the details section's bottom, so both end at the same
		// height.
		FormData sharingFormData = new FormData();
		sharingFormData.top = new FormAttachment(0);
		sharingFormData.left = new FormAttachment(detailsSection.getSection(),
				10, SWT.RIGHT);
		sharingFormData.right = new FormAttachment(100);
		sharingFormData.bottom = new FormAttachment(
				detailsSection.getSection(), 0, SWT.BOTTOM);
		sharingSection.getSection().setLayoutData(sharingFormData);
		addPart(sharingSection);

		managedForm.setInput(getEditorInput());
		HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.query_editor_details_page"); //$NON-NLS-1$
	}

}
