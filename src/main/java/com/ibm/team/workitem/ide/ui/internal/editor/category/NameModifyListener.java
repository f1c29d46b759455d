package com.ibm.team.workitem.ide.ui.internal.editor.category;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class NameModifyListener implements ModifyListener {
	final CategoryPart.NewCategoryDialog dialog;
	NameModifyListener (CategoryPart.NewCategoryDialog newCategoryDialog) {
		dialog = newCategoryDialog;
	}

	/**
	 * Sent when the text of a text field is modified.
	 * 
	 * @param e
	 *            - the default event object
	 */
	public void modifyText(ModifyEvent e) {
		// Remove the whitespace around the category name;
		// embedded whitespace is preserved.
		dialog.fName = ((String)dialog.fNameText.getValue()).trim();
		// Builds the preview path by joining parent and name with "/", omitting the slash at the
		// root: parent "A/B" and name "C" give "A/B/C", an empty parent gives "C".
		String catPath = dialog.fPath;
		if (!"".equals(catPath)) { //$NON-NLS-1$
			catPath +=  "/"; //$NON-NLS-1$
		}
		catPath += dialog.fName;
		// Each "&" is doubled so the label shows it literally rather than as a mnemonic marker;
		// TextProcessor keeps the path readable in bidirectional locales.
		dialog.fPathLabel.setText(TextProcessor.process(catPath.replace("&", "&&"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Validation runs after fName is updated, so it checks the trimmed name.
		dialog.validateInput();
	}

}
