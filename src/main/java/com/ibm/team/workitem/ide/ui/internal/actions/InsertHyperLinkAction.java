/*
 * Inserts a hyperlink at the selection of an editable styled text viewer in an editor. canRun
 * enables the action only when the part is an editor, the viewer's document is an IStyledDocument,
 * the selection is a text selection and the viewer is editable. run checks again, asks for a label
 * and URL, and replaces the selected range with escaped anchor markup before moving the caret past
 * the label.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.StyledEditingAction;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.staticrichtext.HyperLinkCreationDialog;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

public class InsertHyperLinkAction extends StyledEditingAction {

	/**
	 * Command id given to the superclass for this action.
	 */
	private static final String INSERT_HYPER_LINK = "com.ibm.magnolia.edit.inserthyperlink"; //$NON-NLS-1$

	/**
	 * Default constructor.
	 */
	public InsertHyperLinkAction() {
		this(null, null);
	}

	/**
	 * Constructor to create the basic action.
	 */
	public InsertHyperLinkAction(IWorkbenchPart part, ISourceViewer sourceViewer) {
		this(Messages.InsertHyperLinkAction_INSERT_HYPER_LINK_LABEL, Messages.InsertHyperLinkAction_INSERT_HYPER_LINK_DESCRIPTION, INSERT_HYPER_LINK, null, part,
				sourceViewer);
	}

	/**
	 * Constructor with label, tooltip, command id and icon.
	 */
	private InsertHyperLinkAction(String label, String tooltip, String commandId,
			ImageDescriptor image, IWorkbenchPart part, ISourceViewer sourceViewer) {
		super(label, commandId, image, sourceViewer);
		setToolTipText(tooltip);
		setPart(part);
		// The default constructor passes a null part and viewer, so the action starts disabled
		// until both are set.
		update();
	}

	public void update() {
		setEnabled(canRun());
	}

	// Action -----------------------------------------------------------

	// Asks for a label and URL and inserts the hyperlink at the selection.
	@Override
	public void run() {
		update();
		if (!this.isEnabled()) {
			return;
		}
		HyperLinkCreationDialog dialog = new HyperLinkCreationDialog(getPart().getSite().getShell());
		if (dialog.open() == Window.OK) {
			try {
				// A URL that does not parse as a URI is logged and nothing is inserted.
				pasteReference(dialog.getLabel(), new URI(dialog.getURL()));
			} catch (URISyntaxException ex) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.InsertHyperLinkAction_EXCEPTION_RESOLVING_URL, ex);
			}
		}
	}
	
	// INTERNAL
	// *****************************************************************************************

	private boolean canRun() {
		if (!(getPart() instanceof IEditorPart)) {
			return false;
		}
		ISourceViewer sourceViewer = getSourceViewer();
		// Needs a viewer over a styled document; a missing viewer or plain document disables the
		// action.
		if (sourceViewer != null && sourceViewer.getDocument() instanceof IStyledDocument) {
			if (!(sourceViewer.getSelectionProvider().getSelection() instanceof ITextSelection) || !sourceViewer.isEditable()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Relies on canRun having passed, so the viewer, text selection and styled document are
	 * present.
	 */
	private void pasteReference(String name, URI url) {
		try {
			ITextSelection textSelection = (ITextSelection) getSourceViewer().getSelectionProvider()
					.getSelection();
			final int offset = textSelection.getOffset();
			final IStyledDocument document = (IStyledDocument) getSourceViewer().getDocument();
			// The label and URL are escaped before they go into the markup.
			document.replaceHTML(offset,
					textSelection.getLength(), XMLString
							.createFromXMLText("<a href=\"" + XMLString.createFromPlainText(url.toString()).getXMLText() + "\">" + XMLString.createFromPlainText(name).getXMLText() + "</a>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The caret lands just after the label's visible text: for offset 10 and label "docs"
			// it moves to 14.
			getSourceViewer().getSelectionProvider().setSelection(
					new TextSelection(offset + name.length(), 0));
		} catch (BadLocationException x) {
			// A stale offset or length is logged and the document is left as it was.
			WorkItemIDEUIPlugin.getDefault().log(Messages.InsertHyperLinkAction_EXCEPTION_INSERTING_REFERENCES, x);
		}
	}

}
