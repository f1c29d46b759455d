/*
 * Listens for activation of a hyperlink and, for each attribute id in the validation error info,
 * asks the user how to fix that text and edits the work item or its UI working copy. The window,
 * working copy and error info are fixed at construction and shared by both steps. Summary fixes go
 * straight to the text; description and new comment fixes go through moveToAttachment, which
 * writes a temporary file and adds it as an attachment reference. hideHyperLink runs only after at
 * least one fix.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.StringLenghtValidationErrorInfo;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Offers, for the texts of a work item that are too long to save (summary, description, new
 * comment), to shorten them to their maximum length or, for the description and the new comment,
 * to move the text into an attachment. Then the hyperlink that offered it is hidden.
 */
public class ShowStringsTooLongListener extends HyperlinkAdapter {

	private final IWorkbenchWindow fWindow;
	private final WorkItemWorkingCopy fWorkingCopy;
	private final StringLenghtValidationErrorInfo fErrorInfo;

	public ShowStringsTooLongListener(IWorkbenchWindow window, WorkItemWorkingCopy workingCopy, StringLenghtValidationErrorInfo errorInfo) {
		fWindow = window;
		fWorkingCopy = workingCopy;
		fErrorInfo = errorInfo;
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		IWorkItem workItem = fWorkingCopy.getWorkItem();
		IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		boolean changed = false;
		// Attribute ids other than summary, description and comments are skipped.
		for (String attributeId : fErrorInfo.getAttributeIds()) {
			int max = fErrorInfo.getMaxLength(attributeId);
			if (IWorkItem.SUMMARY_PROPERTY.equals(attributeId)) {
				String summary = workItem.getHTMLSummary().getPlainText();
				// The length test comes first, so no dialog opens for a text that already fits.
				// For example, with max 256 and a 300 character summary, accepting keeps the first
				// 256 characters.
				if (summary.length() > max && MessageDialog.openQuestion(fWindow.getShell(), Messages.TooLongStringsListener_DIALOG_TITLE,
						NLS.bind(Messages.TooLongStringsListener_SUMMARY_MESSAGE, String.valueOf(max)) + "\n" + Messages.TooLongStringsListener_DIALOG_QUESTION_SHORTEN)) { //$NON-NLS-1$
					// The UI working copy and the work item both get the same shortened summary.
					uiCopy.getSummary().set(summary.substring(0, max));
					workItem.setHTMLSummary(XMLString.createFromPlainText(summary.substring(0, max)));
					changed = true;
				}
			} else if (IWorkItem.DESCRIPTION_PROPERTY.equals(attributeId)) {
				String text = workItem.getHTMLDescription().getPlainText();
				if (text.length() > max && moveToAttachment(Messages.TooLongStringsListener_DESCRIPTION, Messages.TooLongStringsListener_DESCRIPTION_MESSAGE, text, max)) {
					// The description is replaced by the bound message that names the field, but
					// only after the attachment was added.
					workItem.setHTMLDescription(XMLString.createFromPlainText(NLS.bind(Messages.TooLongStringsListener_NEW_COMMENT_DESCRIPTION, Messages.TooLongStringsListener_DESCRIPTION)));
					changed = true;
				}
			} else if (IWorkItem.COMMENTS_PROPERTY.equals(attributeId)) {
				// The new comment is read from the UI working copy, not from the work item.
				String text = uiCopy.getNewComment().get();
				if (text.length() > max && moveToAttachment(Messages.TooLongStringsListener_NEW_COMMENT, Messages.TooLongStringsListener_DESCRIPTION_MESSAGE, text, max)) {
					uiCopy.getNewComment().set(NLS.bind(Messages.TooLongStringsListener_NEW_COMMENT_DESCRIPTION, Messages.TooLongStringsListener_NEW_COMMENT));
					changed = true;
				}
			}
		}
		// If every dialog was declined or failed, the hyperlink stays so the user can try again.
		if (changed) {
			hideHyperLink();
		}
	}

	/** Asks whether the text goes into an attachment named after the field, and attaches it. */
	private boolean moveToAttachment(String fieldName, String message, String text, int max) {
		if (!MessageDialog.openQuestion(fWindow.getShell(), Messages.TooLongStringsListener_DIALOG_TITLE,
				NLS.bind(message, String.valueOf(max)) + "\n" + Messages.TooLongStringsListener_DIALOG_QUESTION_ATTACHMENT)) { //$NON-NLS-1$
			return false;
		}
		try {
			// Each call makes a fresh temporary directory, so two attachments named after the same
			// field never overwrite each other.
			File file = new File(Files.createTempDirectory("workitem").toFile(), fieldName + ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			// Only the file is marked for deletion at exit; its directory remains.
			file.deleteOnExit();
			fWorkingCopy.getReferences().add(WorkItemEndPoints.ATTACHMENT, Utils.createReference(file));
			return true;
		} catch (IOException | TeamRepositoryException x) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.TooLongStringsListener_EXCEPTION_WHILE_CREATING_ATTACHMENT, x);
			return false;
		}
	}

	/** Hides the hyperlink that offered this, once the texts fit. */
	protected void hideHyperLink() {
	}
}
