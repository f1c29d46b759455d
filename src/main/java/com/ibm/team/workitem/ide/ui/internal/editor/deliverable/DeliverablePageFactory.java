/*
 * Plugs the releases page into the project area editor by creating a DeliverablePage and an editor
 * input that wraps the given project area.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.deliverable;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.ide.ui.editors.IProjectAreaEditorEditorPageFactory;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemProjectAreaEditorInput;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Factory for creating the deliverables page of the project 
 * area editor.
 *
 */
public class DeliverablePageFactory implements IProjectAreaEditorEditorPageFactory {
  
  /**
   * Page id given to each created page.
   */
  public static final String PAGE_ID= "com.ibm.team.workitem.deliverable"; //$NON-NLS-1$

  public IEditorPart createEditor(FormEditor editor) {
    return new DeliverablePage(editor, PAGE_ID, Messages.DeliverablePageFactory_RELEASES_PAGE_TITLE);
  }

  public IEditorInput createEditorInput(IProjectArea projectArea) {
    return new WorkItemProjectAreaEditorInput(projectArea);
  }

}
