/*
 * Builds the categories page of a form editor: one titled section that fills the page and hosts a
 * CategoryPart, and it forwards the editor's dirty check and save to that part. createFormContent
 * lays out the body, wraps the part in a TeamFormSectionPart, registers the section and hands it
 * the editor input. isDirty and doSave consult fCatEditor, which is only set once
 * createFormContent has run, so before then the page reports clean and a save does nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.category;

import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class CategoryPage extends TeamFormPage {

	/**
	 * Holds the editing state for the page; null until createFormContent creates it.
	 */
	private CategoryPart fCatEditor;
	
	/**
	 * Create the Category edtior page
	 * @param editor - the editor owning this page
	 * @param pageId - the page id
	 * @param name - the page name
	 */
	public CategoryPage(FormEditor editor, String pageId, String name) {
		super(editor, pageId, name);
	}

	protected void createFormContent(final IManagedForm managedForm) {
		final ScrolledForm form= managedForm.getForm();
		final Composite body= form.getBody();
		// Ten pixels of margin around the body and ten of spacing between attached controls.
		final FormLayout layout= new FormLayout();
		layout.marginHeight= 10;
		layout.marginWidth= 10;
		layout.spacing= 10;
		body.setLayout(layout);
		
		// Created before the section because the section takes its parts as an array at
		// construction.
		fCatEditor = new CategoryPart(this);
		final TeamFormSectionPart categorySection= new TeamFormSectionPart(
				managedForm, 
				Section.TITLE_BAR, 
				Messages.CategoryPage_CATEGORIES_SECTION_TITLE, 
				new TeamFormPart[] { fCatEditor });
		
		// Offsets of 0 and 100 percent pin all four edges of the section to the body, so it fills
		// the page and follows resizes.
		final FormData data= new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		categorySection.getSection().setLayoutData(data);
		addPart(categorySection);
		categorySection.setFormInput(getEditorInput());
		
		
		HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.category_editor_page"); //$NON-NLS-1$
	}

	public void firePropertyChange( int propertyId) {
		// overridden to make it visible so that the part can call
		// it directly.
		super.firePropertyChange(propertyId);
	}

	public boolean isDirty() {
		 if (fCatEditor != null) {
			 if (fCatEditor.isDirty()) {
				 return true;
			 }
		 }
		 return false;
	}
	
	public void doSave(IProgressMonitor monitor) {
		if (fCatEditor != null) {
			// A false result from save marks the monitor canceled so the caller can tell that the
			// save did not complete.
			if (!fCatEditor.save(monitor)) {
				monitor.setCanceled(true);
			}
		}
	}
	
}
