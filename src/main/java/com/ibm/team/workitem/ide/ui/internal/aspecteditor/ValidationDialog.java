package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.jface.internal.ImagePool;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract base class for a dialog with validator support.
 */
public abstract class ValidationDialog extends Dialog {
	
	/** Composite holding the status icon and the status text */
	private Composite fErrorPart;
	
	/** Text field for an error message (warning or info) */
	private Label fErrorText;
	
	/** Icon label for the status field */
	private Label fErrorIcon;
	
	/** Validator for the current field contents */
	private ProcessAttachmentIconSelectionDialog.IDialogValidator fValidator;
	
	/** Resource manager for creating disposable resources */
	private final ResourceManager fResourceManager;

	/**
	 * Constructor.
	 * 
	 * @param parentShell  The parent shell.
	 * @param resourceManager  The resource manager used to create the status icons.
	 */
	public ValidationDialog(Shell parentShell, ResourceManager resourceManager) {
		
		super(parentShell);
		
		fResourceManager= resourceManager;
	}
	
	/**
	 * Returns the validator's status, or OK if no validator is set.
	 * 
	 * @return  The status of the field contents at the time of validation.
	 */
	public IStatus isValid() {
		
		return fValidator == null ? Status.OK_STATUS : fValidator.isValid();
	}
	
	/**
	 * Lays out the dialog again for the current status text.
	 */
	protected void resizeDialog() {

		// Laying out the grandparent, not just the error part, lets the wrapped text grow the
		// dialog area.
		fErrorText.getParent().getParent().layout();
	}
	
	/**
	 * Validates the current contents, shows the status message and icon and manages the OK button
	 * enable state.
	 */
	public void validate() {

		// Validation can be triggered before createErrorStatusDialogPart or after the dialog is
		// closed, so it does nothing while the label is missing or disposed.
		if (fErrorText == null || fErrorText.isDisposed()) return;

		IStatus status= Status.OK_STATUS;
		if (fValidator != null) {
			status= fValidator.isValid();
		}

		// Only ERROR disables OK; WARNING and INFO show their message but still let the dialog be
		// confirmed.
		if (status.getSeverity() == IStatus.ERROR) {
			fErrorText.setText(status.getMessage());
			resizeDialog();
			fErrorIcon.setImage(fResourceManager.createImage(ImagePool.ERROR_ICON));
			// The button is null until the button bar has been created, so validation before that
			// point only updates the status area.
			Button button= getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(false);
			}
		} else if (status.getSeverity() == IStatus.WARNING) {
			fErrorText.setText(status.getMessage());
			resizeDialog();
			fErrorIcon.setImage(fResourceManager.createImage(ImagePool.WARN_ICON));
			Button button= getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(true);
			}
		} else if (status.getSeverity() == IStatus.INFO) {
			fErrorText.setText(status.getMessage());
			resizeDialog();
			fErrorIcon.setImage(fResourceManager.createImage(ImagePool.INFO_ICON));
			Button button= getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(true);
			}
		} else {
			// Any other severity, including OK and CANCEL, clears the message and icon.
			fErrorText.setText(""); //$NON-NLS-1$
			fErrorText.getParent().getParent().layout();
			fErrorIcon.setImage(null);
			Button button= getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(true);
			}
		}
	}

	/**
	 * The first validation runs once the OK button exists (validations before only update the
	 * status area): OK is enabled only for valid contents; the message waits for the user.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setEnabled(isValid().getSeverity() != IStatus.ERROR);
	}

	/**
	 * Creates the status dialog area for displaying error, warning or info status indicators and the corresponding
	 * text description.
	 * 
	 * @param parent  The parent composite, must not be <code>null</code>.
	 * @return  The status dialog contents.
	 */
	protected Composite createErrorStatusDialogPart(Composite parent) {

		fErrorPart= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout(2, false);
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		layout.horizontalSpacing= 2;
		fErrorPart.setLayout(layout);
		GridData gridData= new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		fErrorPart.setLayoutData(gridData);

		fErrorIcon= new Label(fErrorPart, SWT.NONE);
		gridData= new GridData(SWT.FILL, SWT.TOP, false, false);
		// Fixed icon width keeps the text from shifting horizontally when the icon changes or is
		// cleared.
		gridData.widthHint= 18;
		fErrorIcon.setLayoutData(gridData);

		fErrorText= new Label(fErrorPart, SWT.WRAP);
		fErrorText.setText(""); //$NON-NLS-1$
		fErrorText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		return fErrorPart;
	}

	/**
	 * Set the validator used to validate the dialog contents.  Validation is rerun only
	 * when a validator was already set.
	 * 
	 * @param validator  The validator to set, may be <code>null</code>.
	 */
	public void setValidator(ProcessAttachmentIconSelectionDialog.IDialogValidator validator) {
		
		ProcessAttachmentIconSelectionDialog.IDialogValidator old= fValidator;
		fValidator= validator;
		
		// The first validator set does not validate, since the status widgets may not exist yet;
		// later replacements revalidate straight away.
		if (old != null) {
			validate();
		}
	}

	/**
	 * Validates one text input of the dialog: an error message, or null when the input is valid.
	 */
	public interface Validator {
		String validate(String input);
	}

	/** Validator of a text input, and the message of its last validation (null when valid) */
	private Validator fInputValidator;
	private String fInputError;

	/**
	 * Set the validator of a text input; the message of its last validation (see
	 * {@link #getValidator()}) is the dialog's error status.
	 * 
	 * @param validator  The validator to set.
	 */
	public void setValidator(Validator validator) {
		fInputValidator= validator;
		fInputError= null;
		setValidator(new ProcessAttachmentIconSelectionDialog.IDialogValidator() {
			public IStatus isValid() {
				return fInputError == null ? Status.OK_STATUS : new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", fInputError); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Returns the validator of the text input; the message of each validation through it is kept
	 * for {@link #updateEnablement()}.
	 */
	public Validator getValidator() {
		return new Validator() {
			public String validate(String input) {
				fInputError= fInputValidator == null ? null : fInputValidator.validate(input);
				return fInputError;
			}
		};
	}

	/**
	 * Shows the status of the last validation and enables the OK button accordingly.
	 */
	protected void updateEnablement() {
		validate();
	}

	/**
	 * Hide the error part and collapse its size.
	 */
	protected void hideErrorPart() {
		
		fErrorPart.setVisible(false);
		// A zero size hint stops the hidden composite from still reserving space in the layout.
		GridDataFactory.fillDefaults().hint(0, 0).applyTo(fErrorPart);
	}
}
