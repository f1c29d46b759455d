/*
 * Shows a resizable, blocking dialog prefilled with a template's plain text, lets the user edit
 * it, and applies it only after a second confirmation. okPressed copies the text field into fText
 * before asking, and getText returns that field once the dialog closes. getText is meaningful only
 * when open returned OK: fText stays null after a plain cancel, but keeps the edited text if the
 * user declines the confirmation and then cancels.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConversionDialog extends Dialog {
	
	private String fTitle = Messages.TemplateConversionDialog_WINDOW_TITLE;
	private String fText;
	private String fPlainText;
	private Text fBodyText;
	
	/**
	 * Pixel bounds that getInitialSize clamps the starting width and height to.
	 */
	private static int LOWER_BOUND_X = 700;
	private static int LOWER_BOUND_Y = 300;
	private static int UPPER_BOUND_X = 1200;
	private static int UPPER_BOUND_Y = 1200;
	
	protected ConversionDialog(Shell parentShell, String plainMessage) {
		super(parentShell);
		// Blocking makes open return only after the dialog closes, so getText can be read straight
		// after it.
		setBlockOnOpen(true);
		this.fPlainText = plainMessage;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell newShell) {
    	super.configureShell(newShell);
        newShell.setText(fTitle);
    }
    
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 3, 0).numColumns(2).applyTo(composite);

		fBodyText = new Text(composite, SWT.MULTI|SWT.WRAP|SWT.V_SCROLL|SWT.BORDER);
		fBodyText.setText(fPlainText);
		fBodyText.setFont(JFaceResources.getTextFont());
		GridDataFactory.fillDefaults().grab(true, true).span(2,1).applyTo(fBodyText);
		
		return composite;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, Window.OK, Messages.TemplateConversionDialog_LABEL_APPLY_BUTTON, true);
		createButton(parent, Window.CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}
	
	protected void okPressed() {
		// Captured before the confirmation because the text widget is disposed once the dialog
		// closes.
		fText = fBodyText.getText();

		// display a confirmation dialog
		if(MessageDialog.openConfirm(getParentShell(), Messages.TemplateConversionDialog_CONFIRMATION_WINDOW_TITLE, 
				                     Messages.TemplateConversionDialog_CONFIRMATION_MESSAGE)) {
			// super.okPressed is not called, so the return code is set by hand; declining the
			// confirmation skips close and leaves the dialog open for more editing.
			setReturnCode(Window.OK);
			close();
		}
    }

	public String getText() {
		return fText;
	}
	
	protected Point getInitialSize() {
		Point p = super.getInitialSize();
		
		// Width gains 20 pixels twice, before the lower bound and before the upper: preferred 600
		// gives max(620,700)=700, then min(720,1200)=720; preferred 1300 gives 1320, then 1200.
		int x = Math.max(p.x+20, LOWER_BOUND_X);
		x = Math.min(x+20, UPPER_BOUND_X);
		
		// Height is clamped to 300..1200 with no padding, so a preferred 250 becomes 300.
		int y = Math.max(p.y, LOWER_BOUND_Y);
		y = Math.min(y, UPPER_BOUND_Y);
		
		return new Point(x, y);
	}
}
