/*
 * Builds the conditions tab of the query editor: a single conditions part container fills the form
 * body and is registered with the managed form before the editor input is handed to the form. The
 * page also stores itself on the container's control under
 * IFilteredSelectionControlOwner.PROPERTY, so code holding that control can look up its owning
 * page.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPartContainer;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ConditionsPartContainer;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class QueryConditionsPage extends TeamFormPage implements IFilteredSelectionControlOwner {
	
	public static final String PAGE_ID = "com.ibm.team.workitem.query.editor.page.conditions"; //$NON-NLS-1$

	public QueryConditionsPage() {
		super(PAGE_ID, Messages.QueryConditionsPage_TAB_NAME);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		body.setLayout(layout);

		ConditionsPartContainer conditionsPartContainer = new ConditionsPartContainer();
		Control container = TeamFormPartContainer.setup(conditionsPartContainer, managedForm, body);
		// Attachments at 0 and 100 percent on all four sides make the container fill the body
		// inside the 10-pixel margins.
		FormData conditionsFormData = new FormData();
		conditionsFormData.top = new FormAttachment(0);
		conditionsFormData.left = new FormAttachment(0);
		conditionsFormData.right = new FormAttachment(100);
		conditionsFormData.bottom = new FormAttachment(100);
		container.setLayoutData(conditionsFormData);
		managedForm.addPart(conditionsPartContainer);

		// Set only after the part is added, so the conditions container is among the parts that
		// receive the input.
		managedForm.setInput(getEditorInput());
		container.setData(IFilteredSelectionControlOwner.PROPERTY, this);
		HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.query_editor_conditions_page"); //$NON-NLS-1$
	}

	@Override
	public void registerControl(IFilteredSelectionControl control) {
	}

}
