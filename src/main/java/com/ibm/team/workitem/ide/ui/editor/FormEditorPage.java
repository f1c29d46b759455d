package com.ibm.team.workitem.ide.ui.editor;

import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * A simplified version of {@link TeamFormPage} that does not require knowledge
 * of what kind of {@link FormEditor} it is added to and is easier to implement.
 * <p>
 * A FormEditorPage does not have a corresponding UI part - use the normal
 * {@link TeamFormPart} for that. Here is a sample how to create a FormEditorPage
 * and add it to a {@link FormEditor}:
 * <pre>
 *	FormEditorPage overviewPage= new FormEditorPage() {
 *		protected void createFormContent(IManagedForm managedForm) {
 *			managedForm.getForm().getBody().setLayout(new GridLayout());
 *			Text text= new Text(managedForm.getForm().getBody(), SWT.MULTI | SWT.WRAP);
 *			text.setText("This is a very useful multi line text widget.");
 *			managedForm.getToolkit().paintBordersFor(managedForm.getForm().getBody());
 *		}
 *	};
 *	overviewPage.init(this, "overviewPageId", "Overview");
 *	addPage(overviewPage.getFormPage());
 * </pre>
 *
 */
public abstract class FormEditorPage {

	/**
	 * Null until init runs; every accessor and lifecycle method below dereferences it, so init
	 * must come before any of them.
	 */
	private FormEditor fEditor;
	private String fId;
	private String fTitle;
	private ExposedTeamFormPage fPage;
	
	/**
	 * To be called by the {@link FormEditor} initializing this {@link IFormPage}.
	 * @param editor the {@link FormEditor} adding this {@link IFormPage}
	 * @param id the ID of this {@link IFormPage}
	 * @param title the title of this {@link IFormPage}
	 */
	public void init(FormEditor editor, String id, String title) {
		fId = id;
		fEditor = editor;
		fTitle = title;
		// A new wrapper is built on each call, so calling init twice leaves any earlier handle
		// from getFormPage detached from this object.
		fPage = new ExposedTeamFormPage(fEditor, fId, fTitle);
	}
	
	/**
	 * Returns a handle to this page for use with a {@link FormEditor}.
	 * @return a handle to this page for use with a {@link FormEditor}
	 */
	public IFormPage getFormPage() {
		// Returns null before init. This is the object to pass to FormEditor.addPage.
		return fPage;
	}
	
	/**
	 * Returns the ID of this {@link IFormPage}.
	 * @return the ID of this {@link IFormPage}
	 */
	public String getId() {
		return fId;
	}
	
	/**
	 * Returns the title of this {@link IFormPage}.
	 * @return the title of this {@link IFormPage}
	 */
	public String getTitle() {
		return fTitle;
	}
	
	/**
	 * Returns the editor's input.
	 * 
	 * @return the part's editor input.
	 */
	public IEditorInput getEditorInput() {
		// Delegates to the editor given in init, so it fails before init.
		return fEditor.getEditorInput();
	}

	/**
	 * Returns the editor's site.
	 *
	 * @return the editor site.
	 */
	public IEditorSite getEditorSite() {
		return fEditor.getEditorSite();
	}

	/**
	 * Creates the form content of this page. Every subclass must implement
	 * this method.
	 * @param managedForm the {@link IManagedForm} where the content will be added
	 */
	abstract protected void createFormContent(IManagedForm managedForm);

	/**
	 * Disposes the page.
	 */
	public void dispose() {
		// Runs the inherited TeamFormPage dispose. Subclasses that override this should call
		// super, or the wrapped page is never disposed.
		fPage.defaultDispose();
	}

	/**
	 * Returns whether the page has been modified.
	 * @return <code>true</code> if the page has been modified; <code>false</code> otherwise
	 */
	public boolean isDirty() {
		// The inherited dirty state of the wrapped page; overriders replace it rather than add to
		// it unless they call super.
		return fPage.defaultIsDirty();
	}

	/**
	 * Takes focus.
	 */
	public void setFocus() {
		fPage.defaultSetFocus();
	}
	
	/**
	 * Saves the page.
	 * @param monitor the {@link IProgressMonitor} to be used during the save
	 */
	public void doSave(IProgressMonitor monitor) {
		fPage.defaultDoSave(monitor);
	}

	/**
	 * An {@link TeamFormPage} that calls into its wrapping {@link FormEditorPage}.
	 */
	private class ExposedTeamFormPage extends TeamFormPage {

		public ExposedTeamFormPage(FormEditor editor, String id,
				String title) {
			super(editor, id, title);
		}
		
		/**
		 * Routes the form page's content hook to the abstract method of the outer object.
		 */
		protected void createFormContent(IManagedForm managedForm) {
			FormEditorPage.this.createFormContent(managedForm);
		}

		/**
		 * The lifecycle overrides forward to the outer object, whose defaults call back through
		 * the default methods below. Calling super directly here would skip subclass overrides;
		 * calling the outer object from a default method would recurse without end.
		 */
		public void dispose() {
			FormEditorPage.this.dispose();
		}

		public boolean isDirty() {
			return FormEditorPage.this.isDirty();
		}
		
		public void doSave(IProgressMonitor monitor) {
			FormEditorPage.this.doSave(monitor);
		}
		
		public void setFocus() {
			FormEditorPage.this.setFocus();
		}
		
		/**
		 * Reaches the TeamFormPage implementation that the public override hides, so the outer
		 * class can use it as its default.
		 */
		private void defaultDispose() {
			super.dispose();
		}
		
		private boolean defaultIsDirty() {
			return super.isDirty();
		}
		
		private void defaultDoSave(IProgressMonitor monitor) {
			super.doSave(monitor);
		}
		
		private void defaultSetFocus() {
			super.setFocus();
		}
		
	}
	
}
