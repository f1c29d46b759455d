/*
 * Provides the releases page of a form editor: a single section that fills the page body and hosts
 * one DeliverablePart. The page's dirty state and saving are delegated to that part.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.deliverable;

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

public class DeliverablePage extends TeamFormPage {
  
  /**
   * Created in createFormContent; isDirty and doSave use it, so they rely on the page content
   * having been built first.
   */
  private DeliverablePart fDeliverablePart;

  public DeliverablePage(FormEditor editor, String id, String title) {
    super(editor, id, title);
  }
  
  @Override
  protected void createFormContent(IManagedForm managedForm) {
    ScrolledForm form= managedForm.getForm();
    Composite body= form.getBody();
    FormLayout layout= new FormLayout();
    layout.marginHeight= 10;
    layout.marginWidth= 10;
    layout.spacing= 10;
    body.setLayout(layout);
    
    fDeliverablePart= new DeliverablePart(this);
    TeamFormSectionPart section = new TeamFormSectionPart(managedForm, Section.TITLE_BAR, Messages.DeliverablePage_RELEASES_SECTION_TITLE,
                                                                                        new TeamFormPart[] {fDeliverablePart});
    FormData formData= new FormData();
    // Attaching the section at 0% and 100% on all four sides makes it fill the body inside the
    // 10-pixel margins.
    formData.left= new FormAttachment(0);
    formData.right= new FormAttachment(100);
    formData.top= new FormAttachment(0);
    formData.bottom= new FormAttachment(100);
    section.getSection().setLayoutData(formData);
    addPart(section);
    
    // Passes the editor's input to the section, which hands it on to its parts.
    section.setFormInput(getEditorInput());
    
    HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.deliverable_editor_page"); //$NON-NLS-1$
  }
  
  /**
   * Only calls the superclass; the public override lets code outside the page's type hierarchy
   * raise property changes on it.
   */
  @Override
  public void firePropertyChange(int propertyId) {
    super.firePropertyChange(propertyId);
  }

  @Override
  public boolean isDirty() {
    return fDeliverablePart.isDirty();
  }

  @Override
  public void doSave(IProgressMonitor progressMonitor) {
    fDeliverablePart.save(progressMonitor);
  }
  
}
