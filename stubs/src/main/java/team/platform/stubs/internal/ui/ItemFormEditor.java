// Stand-in for the team platform's item editors (project area, team area, user): an overview page and the pages that plug-ins contribute.
package team.platform.stubs.internal.ui;

import com.ibm.team.repository.common.IItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ItemFormEditor extends FormEditor {

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof ItemEditorInput))
			throw new PartInitException("Not an item: " + input); //$NON-NLS-1$
		super.init(site, input);
		setPartName(input.getName());
	}

	protected IItem getItem() {
		return ((ItemEditorInput) getEditorInput()).getItem();
	}

	/** Label and value pairs of the overview page. */
	protected abstract String[][] overview();

	/** True when the overview's name field may be edited (and saved by doSave). */
	protected boolean canRename() {
		return false;
	}

	/** The name shown in the overview's name field. */
	protected String name() {
		return getEditorInput().getName();
	}

	protected Text fName;

	@Override
	protected void addPages() {
		try {
			addPage(new FormPage(this, "overview", "Overview") { //$NON-NLS-1$ //$NON-NLS-2$
				@Override
				protected void createFormContent(IManagedForm managedForm) {
					FormToolkit toolkit = managedForm.getToolkit();
					managedForm.getForm().setText(getEditorInput().getName());
					Composite body = managedForm.getForm().getBody();
					body.setLayout(new GridLayout(2, false));
					toolkit.createLabel(body, "Name:"); //$NON-NLS-1$
					fName = toolkit.createText(body, name(), canRename() ? SWT.BORDER : SWT.READ_ONLY);
					fName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					fName.addModifyListener(e -> editorDirtyStateChanged());
					for (String[] line : overview()) {
						toolkit.createLabel(body, line[0]);
						Text value = toolkit.createText(body, line[1] == null ? "" : line[1], SWT.READ_ONLY | SWT.WRAP); //$NON-NLS-1$
						value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					}
				}

				@Override
				public boolean isDirty() {
					return fName != null && !fName.isDisposed() && !fName.getText().equals(name());
				}
			});
			addContributedPages();
		} catch (PartInitException e) {
			org.eclipse.core.runtime.ILog.of(getClass()).log(e.getStatus());
		}
	}

	/** Adds the pages made by the contributed page factories. */
	protected abstract void addContributedPages() throws PartInitException;

	@Override
	public void doSave(IProgressMonitor monitor) {
		for (Object page : pages)
			if (page instanceof IFormPage && ((IFormPage) page).isDirty())
				((IFormPage) page).doSave(monitor);
		editorDirtyStateChanged();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
