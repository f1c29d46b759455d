package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.ide.ui.editor.FormEditorPage;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;

/** The page that the test fragment contributes to the work item editor (editorPages). */
public class ContributedTestPage extends FormEditorPage {

	/**
	 * The body holds only a label showing the page title.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		managedForm.getForm().getBody().setLayout(new GridLayout());
		managedForm.getToolkit().createLabel(managedForm.getForm().getBody(), getTitle());
	}
}
