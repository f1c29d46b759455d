/*
 * Plugs the categories page into the project area editor: createEditor builds a CategoryPage with
 * PAGE_ID and the localized title, and createEditorInput wraps the project area as a
 * WorkItemProjectAreaEditorInput.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.category;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.ide.ui.editors.IProjectAreaEditorEditorPageFactory;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemProjectAreaEditorInput;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

public class CategoryPageFactory implements IProjectAreaEditorEditorPageFactory {

	/**
	 * CategoryHyperlinkHandler opens the project area editor with this same literal to show this
	 * page.
	 */
	public final static String PAGE_ID = "com.ibm.team.workitem.category"; //$NON-NLS-1$
	
	public IEditorPart createEditor(FormEditor formEditor) {
		return new CategoryPage(formEditor, PAGE_ID, 
				Messages.CategoryPageFactory_CATEGORIES_PAGE_TITLE);
	}

	public IEditorInput createEditorInput(IProjectArea projectArea) {
		return new WorkItemProjectAreaEditorInput(projectArea);
	}

}
