/*
 * Asks for a label and an absolute URL for a hyperlink. Every edit in either field calls
 * validateInput, which reports the first problem it finds through setErrorMessage. That method
 * shows or hides the error line and enables OK only when there is no error. The check also runs
 * once after the button bar is built, so OK starts disabled while the fields are empty.
 * buttonPressed copies the field values on OK and clears them for any other button, so getLabel
 * and getURL return null after a cancel.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.staticrichtext;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HyperLinkCreationDialog extends Dialog
{
	private Text fLabelText;

	private Text fUrlText;

	private Text fErrorMessageText;

	private String fLabelValue;

	private String fUrlValue;

	public HyperLinkCreationDialog(Shell parentShell)
	{

		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{

		parent.getShell().setText(Messages.HyperLinkCreationDialog_DIALOG_TITLE);

		Composite composite = new Composite(parent, SWT.NONE);
		// Two unequal columns, so each row is a caption followed by its field.
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).applyTo(composite);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.HyperLinkCreationDialog_LABEL);

		fLabelText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		fLabelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fLabelText.addModifyListener(new ModifyListener()
		{

			@Override
			public void modifyText(ModifyEvent e)
			{

				validateInput();
			}
		});

		label = new Label(composite, SWT.WRAP);
		label.setText(Messages.HyperLinkCreationDialog_URL);

		fUrlText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200; // Set a width for the URL text
		fUrlText.setLayoutData(gridData);
		fUrlText.addModifyListener(new ModifyListener()
		{

			@Override
			public void modifyText(ModifyEvent e)
			{

				validateInput();
			}
		});

		// Read-only wrapping line spanning both columns, with a background that matches the
		// dialog.
		fErrorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fErrorMessageText.setLayoutData(gridData);
		fErrorMessageText.setBackground(fErrorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// In JFace the dialog area is built before the button bar, so OK does not exist yet and
		// only the error text is reset here.
		setErrorMessage(null);

		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Checks run in order (empty label, empty URL, URI syntax, absoluteness), and the first
	 * failure wins; text that is only whitespace counts as empty.
	 */
	private void validateInput()
	{

		// Validate label text
		if (fLabelText.getText() == null || fLabelText.getText().trim().length() == 0)
		{
			setErrorMessage(Messages.HyperLinkCreationDialog_EMPTY_LABEL_ERROR_MESSAGE);
			return;
		}

		// Validate URL input
		if (fUrlText.getText() == null || fUrlText.getText().trim().length() == 0)
		{
			setErrorMessage(Messages.HyperLinkCreationDialog_EMPTY_URL_ERROR_MESSAGE);
			return;
		}
		try
		{
			String urlString = fUrlText.getText();
			URI uri;

			// A value containing a space fails to parse here; a value that parses but has no
			// scheme, such as a bare host name, is not absolute and is rejected below.
			uri = new URI(urlString);
			// Ensure that the url is absolute
			if (!uri.isAbsolute())
			{
				setErrorMessage(Messages.HyperLinkCreationDialog_INVALID_URL_ERROR_MESSAGE);
				return;
			}
		}
		catch (URISyntaxException e)
		{
			setErrorMessage(Messages.HyperLinkCreationDialog_INVALID_URL_ERROR_MESSAGE);
			return;
		}
		// Clearing the message is what re-enables OK.
		setErrorMessage(null);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{

		// OK pressed
		if (buttonId == OK)
		{
			// Values are read before the super call, which closes the dialog and disposes the
			// widgets.
			fLabelValue = fLabelText.getText();
			fUrlValue = fUrlText.getText();
		}
		else
		{
			// Any other button pressed
			fLabelValue = null;
			fUrlValue = null;
		}

		super.buttonPressed(buttonId);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{

		super.createButtonsForButtonBar(parent);
		// Runs validation once the OK button exists, so its initial enabled state matches the
		// fields.
		validateInput();
	}

	private void setErrorMessage(String errorMessage)
	{

		if (fErrorMessageText != null && !fErrorMessageText.isDisposed())
		{
			// A null message shows a blank two-line placeholder rather than empty text.
			fErrorMessageText.setText(errorMessage == null ? " \n " : errorMessage); //$NON-NLS-1$

			// Only a message with non-whitespace characters counts as an error, so the placeholder
			// stays hidden.
			boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			fErrorMessageText.setEnabled(hasError);
			fErrorMessageText.setVisible(hasError);
			fErrorMessageText.getParent().update();

			Control button = getButton(IDialogConstants.OK_ID);
			if (button != null)
			{
				// OK is enabled only for a null message, not for a message that is only
				// whitespace.
				button.setEnabled(errorMessage == null);
			}
		}
	}

	/**
	 * Returns the label for the hyperlink.
	 * 
	 * @return the label that was entered, or <code>null</code> if the dialog was cancelled
	 */
	public String getLabel()
	{

		return fLabelValue;
	}

	/**
	 * Returns the URL for the hyperlink.
	 * 
	 * @return the URL that was entered, or <code>null</code> if the dialog was cancelled
	 */
	public String getURL()
	{

		return fUrlValue;
	}

}
