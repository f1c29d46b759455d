/*
 * Builds a panel with a separator, a text box for the richText-free static text property named
 * text, and the shared label and visibility controls. Every edit in the box makes the dialog
 * validate again, and isValid fails while the box is empty.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.AddEditPresentationDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StaticTextConfigurationlet extends Configurationlet {

	private Text fTextBox;
	/**
	 * Holds the text read by the most recent isValid call. It is set only there.
	 */
	private String fText;

	@Override
	public void createContent(Composite parent) {
		// Spacer:
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.verticalIndent = 10;
		spacer.setLayoutData(data);

		// Text:
		fTextBox = createTextField(parent, Messages.StaticTextConfigurationlet_TEXT, 
				Messages.StaticTextConfigurationlet_TEXT_DESCRIPTION, "text"); //$NON-NLS-1$

		createLabelVisiblePropertyControl(parent);
		createVisibilityControls(parent);
	}

	@Override
	public void setupValidation(final AddEditPresentationDialog dialog) {
		// Validation runs on every edit, so the error appears and clears as the user types.
		fTextBox.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialog.validate();
			}
		});
	}

	/**
	 * Ensure that a value is specified.
	 * 
	 * @return status
	 */
	@Override
	public IStatus isValid() {
		fText = fTextBox.getText();
		// Only the empty string fails. A value of three spaces passes, because the text is not
		// trimmed.
		if (fText != null && !fText.equals("")) { //$NON-NLS-1$
			return Status.OK_STATUS;
		}

		return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
				Messages.StaticTextConfigurationlet_TEXT_EMPTY);
	}

}
