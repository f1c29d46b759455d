/*
 * Opens the extract wizard, filled from the work item in the current editor, to create a new
 * related work item. run checks enablement and has a new source item saved first. It then takes
 * the description either from text set through setSelectedText or from the source viewer's
 * selection, as HTML when the document is styled. From that it derives a one-line summary of about
 * SUMMARY_SIZE characters and, when the selection lies in a comments document, the comment authors
 * other than the logged-in user. All of this goes into an ExtractWorkItemOperation opened in
 * ExtractWorkItemWizard, which links the items as related and copies the category and found-in
 * attributes.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.StyledEditingAction;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.CommentsDocument;
import com.ibm.team.workitem.ide.ui.internal.editor.ExtractWorkItemOperation;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.richtext.RichTextSourceTransformer;
import com.ibm.team.workitem.ide.ui.internal.wizards.ExtractWorkItemWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to extract a new work item from a work item.
 */
public class ExtractWorkItemAction extends StyledEditingAction {
	/**
	 * Summaries at or over this length are cut at the first space from this index on, or at this
	 * index if there is none.
	 */
	private static final int SUMMARY_SIZE = 100; //length of the summary field;
	/**
	 * Attributes of the source item that the operation copies to the new item.
	 */
	private static final String[] COPY_ATTRIBUTES = new String[] { IWorkItem.CATEGORY_PROPERTY, IWorkItem.FOUND_IN_PROPERTY };

	/**
	 * When non-null this text wins over any viewer selection and is parsed as rich-text source;
	 * run never resets it, so it stays in force until set again.
	 */
	private String fSelectedText = null;

	/**
	 * Default constructor.
	 */
	public ExtractWorkItemAction() {
		this(null, null);
	}

	/**
	 * Constructor with the duplicate icon and the part.
	 * 
	 * @param part
	 *            The part used to launch the action.
	 */
	public ExtractWorkItemAction(IWorkbenchPart part) {
		this(null, ImagePool.CREATE_DUPLICATE, part, null);
	}

	/**
	 * Constructor with the extract label.
	 * 
	 * @param part
	 *            The part used to launch the action.
	 * @param sourceViewer 
	 * 			  The source viewer that backs the action (can be null)
	 */
	public ExtractWorkItemAction(IWorkbenchPart part, ISourceViewer sourceViewer) {
		this(Messages.ExtractWorkItemAction_EXTRACT_WORKITEM, null, part, sourceViewer);
	}

	/**
	 * Constructor. The specific label and icon will be used if provided.
	 * 
	 * @param title
	 *            The label.
	 * @param image
	 *            The icon.
	 * @param part
	 *            The part used to launch the action.
	 * @param sourceViewer
	 *            The source viewer that backs the action (can be null)
	 */
	private ExtractWorkItemAction(String title, ImageDescriptor image, IWorkbenchPart part, ISourceViewer sourceViewer) {
		super(title, "com.ibm.team.workitem.ide.ui.edit.extractworkitem", image, sourceViewer); //$NON-NLS-1$
		setToolTipText(Messages.ExtractWorkItemAction_EXTRACT_FROM_TEXT);
		// A disabled icon is derived only when an icon is given; with none, no disabled icon is
		// set.
		setDisabledImageDescriptor(image == null ? null : ImageDescriptor.createWithFlags(image, SWT.IMAGE_DISABLE));
		setPart(part);
		update();
	}
	
	public void setSelectedText(String selectedText) {
		fSelectedText = selectedText;
	}

	/**
	 * The action runs and copies the selected text to a new work item, which is then set up in the extract wizard.
	 */
	@Override
	public void run() {
		// Enablement is checked again because the editor input may have changed since the last
		// update.
		update();
		if (!isEnabled()) {
			return;
		}
		
		// These casts hold because update just confirmed an IEditorPart with a resolved
		// WorkItemEditorInput.
		final IEditorPart editorPart = (IEditorPart) getPart();
		final WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) editorPart.getEditorInput();
		final WorkItemWorkingCopy sourceWorkingCopy = workItemEditorInput.getWorkingCopy();
		final IWorkItem sourceItem = (IWorkItem) sourceWorkingCopy.getWorkItem();
		
		// Work item must be saved
		boolean ok = saveNewWorkItem(editorPart, sourceWorkingCopy);
		// A new item that the user declines to save, or that fails to save, stops the action.
		if (!ok) {
			return;
		}
		
		ISourceViewer sourceViewer = getSourceViewer();
		// With no viewer given at construction, the active viewer of the editor's SourceViewerPane
		// is used, if the editor adapts to one.
		if (sourceViewer == null) {
			SourceViewerPane sourceViewerPane = editorPart.getAdapter(SourceViewerPane.class);
			if (sourceViewerPane != null) {
				sourceViewer = sourceViewerPane.getActiveSourceViewer();
			}
		}
		
		// handle the case where there is no selection at all
		if (sourceViewer == null && fSelectedText == null) {
			// No viewer and no set text: the wizard opens with empty summary and description, no
			// contributors and the "created" message.
			ExtractWorkItemOperation operation = new ExtractWorkItemOperation(sourceItem, Messages.ExtractWorkItemAction_CREATED,
					XMLString.EMPTY, XMLString.EMPTY, Collections.<IContributorHandle>emptyList(), WorkItemEndPoints.RELATED_WORK_ITEM, COPY_ATTRIBUTES);
			openWizard(operation, sourceItem);
			return;
		}

		ITextSelection selection = null;
		XMLString description = null;
		IDocument document = null;
		// Only this branch assigns document and selection, which the comments step below relies
		// on.
		if (fSelectedText == null && sourceViewer != null) {
			selection = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
			description = XMLString.createFromPlainText(selection.getText());
			document = sourceViewer.getDocument();
			if (document instanceof IStyledDocument) {
				try {
					// For a styled document the selected range is read as HTML; if the range is
					// rejected the plain-text description built above is kept.
					description = ((IStyledDocument) document).getHTML(selection.getOffset(), selection.getLength());
				} catch (BadLocationException x) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.ExtractWorkItemAction_EXCEPTION_EXTRACTING_WORKITEM, x);
				}
			}
		} else if (fSelectedText != null) {
			final RichTextSourceTransformer transformer = new RichTextSourceTransformer();
			String transformedOutput = transformer.transformOutput(fSelectedText);
			// The transformed markup has its newline characters removed before it is parsed as XML
			// text.
			description = XMLString.createFromXMLText(transformedOutput.replaceAll("\n", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// description is set here: either fSelectedText is non-null, or the early return above
		// leaves a non-null viewer.
		String summary = description.getPlainText();
		summary = summary.replace(System.getProperty("line.separator", "\n"), " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Example: a 150-character summary with spaces at index 97 and 104 is cut at 104, giving
		// 104 characters plus " ..."; with no space at or after 100 it is cut at exactly 100.
		if (summary.length() >= SUMMARY_SIZE) {
			int endPos = summary.indexOf(" ", SUMMARY_SIZE); //$NON-NLS-1$
			if (endPos < 0) {
				endPos = SUMMARY_SIZE;
			}
			summary = summary.substring(0, endPos) + " ..."; //$NON-NLS-1$
		}
		// Gather the participants in whose comments the selection is contained
		Set<IContributorHandle> subscriptions = new ItemHandleAwareHashSet<IContributorHandle>();
		// Only the viewer path can produce a CommentsDocument, so selection is non-null here; the
		// authors of the comments the range touches are collected and the logged-in user is
		// removed.
		if (document instanceof CommentsDocument) {
			List<IComment> comments = ((CommentsDocument) document).getComments(selection.getOffset(), selection.getLength());
			for (IComment comment : comments) {
				subscriptions.add(comment.getCreator());
			}
			subscriptions.remove(sourceWorkingCopy.getTeamRepository().loggedInContributor());
		}
		
		ExtractWorkItemOperation operation = null;
		
		// An empty selection or empty set text picks the "created" message, any other text the
		// "extracted" message.
		if (fSelectedText != null) {
			operation = new ExtractWorkItemOperation(sourceItem, fSelectedText.isEmpty() ? Messages
				.ExtractWorkItemAction_CREATED : Messages.ExtractWorkItemAction_EXTRACTED, XMLString.createFromPlainText(summary), description,
				new ArrayList<IContributorHandle>(subscriptions), WorkItemEndPoints.RELATED_WORK_ITEM, COPY_ATTRIBUTES);	
		} else {
			operation = new ExtractWorkItemOperation(sourceItem, selection
				.isEmpty() ? Messages.ExtractWorkItemAction_CREATED : Messages.ExtractWorkItemAction_EXTRACTED, XMLString.createFromPlainText(summary), description,
				new ArrayList<IContributorHandle>(subscriptions), WorkItemEndPoints.RELATED_WORK_ITEM, COPY_ATTRIBUTES);	
		}
		openWizard(operation, sourceItem);
	}

	/**
	 * Open launch wizard to specify initial state.
	 */
	private void openWizard(ExtractWorkItemOperation operation, IWorkItem sourceItem) {
		// Returns quietly when there is no part or its shell is already disposed.
		IWorkbenchPart part = getPart();
		if (part == null)
			return;
		Shell shell = part.getSite().getShell();
		if (shell == null || shell.isDisposed())
			return;
		ExtractWorkItemWizard wizard = new ExtractWorkItemWizard(sourceItem.getProjectArea(), operation);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
	}

	/**
	 * Keeps the enabled state and the icon in step, using the disabled icon when the action cannot
	 * run.
	 */
	public void update() {
		setEnabled(shouldEnable());
		setImageDescriptor(isEnabled() ? ImagePool.CREATE_DUPLICATE : ImagePool.CREATE_DUPLICATE_DISABLED);
	}

	/**
	 * Enabled only for an editor whose input is a WorkItemEditorInput that reports itself
	 * resolved.
	 */
	private boolean shouldEnable() {
		IWorkbenchPart part = getPart();
		if (!(part instanceof IEditorPart)) {
			return false;
		}
		IEditorInput input = ((IEditorPart) part).getEditorInput();
		if (!(input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved())) {
			return false;
		}
		return true;
	}

	private boolean saveNewWorkItem(IEditorPart editorPart, WorkItemWorkingCopy workingCopy) {
		// Items that already exist pass at once; a new item needs a live shell, the user's
		// confirmation and a successful save.
		if (workingCopy.getWorkItem().isNewItem()) {
			// ask to save
			Shell shell = editorPart.getSite().getShell();
			if (shell == null || shell.isDisposed())
				return false;
			boolean confirmed = MessageDialog.openConfirm(shell, Messages.ExtractWorkItemAction_SAVE_WORKITEM,
					Messages.ExtractWorkItemAction_NEED_TO_SAVE);
			if (!confirmed) {
				return false;
			}
			return Util.saveNewWorkItem(editorPart, workingCopy);
		}
		return true;
	}

}
