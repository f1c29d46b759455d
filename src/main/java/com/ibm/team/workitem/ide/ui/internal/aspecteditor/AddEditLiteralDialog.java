package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * An input dialog for a single line of text.
 */
public class AddEditLiteralDialog extends ProcessAttachmentIconSelectionDialog {

	
	private Text fNameField;

	private String fName;
	private String fFieldLabel;

	/**
	 * Creates an input dialog with OK and Cancel buttons.
	 * 
	 * @param shell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title
	 * @param fieldLabel
	 * @param name
	 * @param emptyStringValidationMessage
	 * @param pluginID
	 * @param resourceManager
	 */
	public AddEditLiteralDialog(Shell shell, String dialogTitle, String fieldLabel, String name, final String emptyStringValidationMessage , final String pluginID, ResourceManager resourceManager) {
		super(shell, dialogTitle, null, null, resourceManager);
		fFieldLabel = fieldLabel;
		fName = name;

		setValidator(new IDialogValidator() {
			@Override
			public IStatus isValid() {
				// An empty name is rejected, whether the dialog adds a new name or edits an
				// existing one. It does nothing before the text field is created.
				if (fNameField != null && !fNameField.isDisposed()) {
					String n = fNameField.getText();
					
					if (n.trim().equals("")) { //$NON-NLS-1$
						return new Status(IStatus.ERROR, pluginID, emptyStringValidationMessage); 
					}
				}
				return Status.OK_STATUS;
			}
		});
	}

	@Override
	protected void okPressed() {
		// The text is copied before super.okPressed closes the dialog and disposes the field.
		fName = fNameField.getText();
		super.okPressed();
	}

	@Override
	protected void iconChanged() {
		// Changing the icon re-runs the validator so the dialog's status stays current.
		validate();
	}

	public String getName() {
		// The stored text is trimmed here; for example, "  High " is returned as "High".
		return fName.trim();
	}

	@Override
	protected void createUpperDialogPart(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(fFieldLabel);
		label.setLayoutData(new GridData());

		fNameField = new Text(parent, SWT.BORDER);
		if (fName != null) {
			fNameField.setText(fName);
		}
		fNameField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		fNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
	}

	@Override
	protected void createIconDialogPart(Composite parent) {
	}
	
	
}
