/*
 * Shows a work item's comments in a read-only styled text viewer and its pending new comment in an
 * editable one, both built in createContent with content assist over the current working copy.
 * setInput must follow createContent: it binds the working copy, listens to its comments property,
 * and gives the new-comment viewer the UI working copy's document. Each comment change rebuilds
 * the comments document and refreshes the header link. The link text depends on the section:
 * expanded, it offers to add a comment; collapsed, it sums up the comments. dispose removes the
 * listener and both viewer supports.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.StyledTextViewerSupport;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SourceViewerPane;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.CommentsDocument;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemFindReplaceTargetWrapper;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorFindReplaceTarget;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemContextProvider;

import java.net.URI;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;


/**
 * The discussion of a work item: its comments (read only, in a comments document) and the new
 * comment, which is edited with content assist for people and work items and is added to the
 * comments when the work item is saved. The section that holds the part shows a link to add a
 * comment, or, when collapsed, the number of comments.
 */
public class DiscussionPart extends PresentationPart {

	/**
	 * Read-only viewer of existing comments; its document is replaced on every comment change.
	 */
	private StyledTextViewerSupport fCommentsSupport;
	/**
	 * Editable viewer whose document comes from the UI working copy rather than being created
	 * here.
	 */
	private StyledTextViewerSupport fNewCommentSupport;
	/**
	 * Outer border of the new-comment viewer, used to find the enclosing section.
	 */
	private Composite fNewCommentContainer;
	/**
	 * Null when no enclosing section exists or the section already had a text client.
	 */
	private Hyperlink fHeaderLink;
	/**
	 * Null before a resolved input is set and after dispose; methods that read the work item check
	 * it first.
	 */
	private WorkItemWorkingCopy fWorkingCopy;

	private final IWorkItemListener fCommentsListener = new IWorkItemListener() {
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			// Events for other work items are ignored.
			if (fWorkingCopy != null && event.affects(fWorkingCopy.getWorkItem())) {
				updateComments();
			}
		}
	};

	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();

		// Index 0 is the bordered composite placed in the form layout; index 1 is the inner
		// composite that receives the viewer.
		Composite[] comments = Util.multiLineStyledTextBorder(parent, toolkit, getBackgroundStyle());
		formLayout.add(comments[0], "wideContent"); //$NON-NLS-1$
		fCommentsSupport = createViewerSupport(comments[1], toolkit);
		// doUpdateReadOnly only touches the new-comment viewer, so this one stays read-only.
		fCommentsSupport.getSourceViewer().setEditable(false);

		Label label = toolkit.createLabel(parent, Messages.DiscussionPart_NEW_COMMENT, SWT.NONE, getBackgroundStyle());
		formLayout.add(label, "label"); //$NON-NLS-1$
		Composite[] newComment = Util.multiLineStyledTextBorder(parent, toolkit, getBackgroundStyle());
		fNewCommentContainer = newComment[0];
		formLayout.add(fNewCommentContainer, "wideContent"); //$NON-NLS-1$
		fNewCommentSupport = createViewerSupport(newComment[1], toolkit);
		initAccessible(fNewCommentSupport.getSourceViewer().getControl());
		Label hint = toolkit.createLabel(parent, Messages.DiscussionPart_PRESS_SAVE, SWT.NONE, getBackgroundStyle());
		formLayout.add(hint, "label"); //$NON-NLS-1$

		// Only the nearest enclosing Section is used, and a text client it already has is kept,
		// not replaced.
		Section section = findSection(parent);
		if (section != null && section.getTextClient() == null) {
			fHeaderLink = toolkit.createHyperlink(section, Messages.DiscussionPart_ADD_COMMENT, SWT.NONE);
			fHeaderLink.setBackground(null);
			fHeaderLink.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					revealNewComment();
				}
			});
			section.setTextClient(fHeaderLink);
		}
	}

	private StyledTextViewerSupport createViewerSupport(Composite border, WorkItemEditorToolkit toolkit) {
		StyledTextViewerSupport support = SourceViewerSupport.createStyledTextViewerSupport();
		support.setMargin(new Point(1, 1));
		// The provider reads fWorkingCopy when assist runs, not when the viewer is built, so it
		// follows later setInput calls and returns null before the first one.
		support.setContentAssistContextProvider(new WorkItemContextProvider() {
			protected WorkItemWorkingCopy getWorkItemWorkingCopy() {
				return fWorkingCopy;
			}
		});
		support.init(getSite());
		support.createContent(border);
		SourceViewer viewer = support.getSourceViewer();
		toolkit.adapt(viewer.getControl(), false, false);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Either adapter may be missing, and the viewer is then simply not registered with it.
		SourceViewerPane pane = (SourceViewerPane) getSite().getAdapter(SourceViewerPane.class);
		if (pane != null) {
			pane.addSourceViewer(viewer);
		}
		IFindReplaceTarget target = (IFindReplaceTarget) getSite().getAdapter(IFindReplaceTarget.class);
		if (target instanceof WorkItemEditorFindReplaceTarget) {
			((WorkItemEditorFindReplaceTarget) target).addTarget(new WorkItemFindReplaceTargetWrapper(viewer));
		}
		return support;
	}

	private static Section findSection(Control control) {
		// Walks up through parents to the first Section, or returns null at the top of the tree.
		for (Control c = control; c != null; c = c.getParent()) {
			if (c instanceof Section) {
				return (Section) c;
			}
		}
		return null;
	}

	@Override
	public void setInput(Object input) {
		// The previous working copy's listener is removed first, so only one working copy at a
		// time notifies this part.
		removeListener();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			fWorkingCopy = ((WorkItemEditorInput) input).getWorkingCopy();
			// The UI working copy adapter supplies both the listener registry and the new-comment
			// document.
			IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			((UIWorkItemListener) uiCopy.getUIWorkItemListener()).addListener(fCommentsListener, IWorkItem.COMMENTS_PROPERTY);
			fNewCommentSupport.getSourceViewer().setDocument(uiCopy.getNewComment());
			fNewCommentSupport.updateContext();
			fCommentsSupport.updateContext();
			// Fills the comments and header right away instead of waiting for the first change
			// event.
			updateComments();
		} else {
			// An unresolved or other input clears the working copy, so later updates return early.
			fWorkingCopy = null;
		}
	}

	private void removeListener() {
		if (fWorkingCopy != null) {
			IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			((UIWorkItemListener) uiCopy.getUIWorkItemListener()).removeListener(fCommentsListener, IWorkItem.COMMENTS_PROPERTY);
		}
	}

	private void updateComments() {
		SourceViewer viewer = fCommentsSupport.getSourceViewer();
		// The listener can fire after the controls are disposed; a disposed viewer is left alone.
		if (fWorkingCopy == null || viewer.getControl().isDisposed()) {
			return;
		}
		// Rebuilt from the work item's current comments on every change rather than patched.
		viewer.setDocument(new CommentsDocument(fWorkingCopy.getWorkItem()));
		updateSectionHeaderLink();
	}

	/**
	 * Shows "Add Comment" in the header of an expanded section; a collapsed one shows the number
	 * of comments, and whether a new comment is being written.
	 */
	public void updateSectionHeaderLink() {
		if (fHeaderLink == null || fHeaderLink.isDisposed()) {
			return;
		}
		Section section = findSection(fHeaderLink);
		String text = Messages.DiscussionPart_ADD_COMMENT;
		if (section != null && !section.isExpanded() && fWorkingCopy != null) {
			// Example: collapsed with 3 comments and an empty new comment binds "3" into the
			// plural message; with 1 comment the singular message is used; with typed text the
			// count goes into the new-comment message instead.
			int count = fWorkingCopy.getWorkItem().getComments().getContents().length;
			IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			if (uiCopy.getNewComment().getLength() > 0) {
				text = NLS.bind(Messages.DiscussionPart_COMMENTS_NEW, String.valueOf(count));
			} else {
				text = count == 1 ? Messages.DiscussionPart_COMMENT : NLS.bind(Messages.DiscussionPart_COMMENTS, String.valueOf(count));
			}
		}
		fHeaderLink.setText(text);
		// Relayout so the header fits text whose length has changed.
		fHeaderLink.getParent().layout(true);
	}

	/** Expands the section and puts the caret at the end of the new comment. */
	public void revealNewComment() {
		// The new-comment container sits in the same section as the comments viewer, so either
		// finds it.
		Section section = findSection(fNewCommentContainer);
		if (section != null && !section.isExpanded()) {
			section.setExpanded(true);
			// Expanding switches the header back to the add-comment text, so it is refreshed at
			// once.
			updateSectionHeaderLink();
		}
		SourceViewer viewer = fNewCommentSupport.getSourceViewer();
		IDocument document = viewer.getDocument();
		viewer.getControl().setFocus();
		if (document != null) {
			// Caret at the end with an empty selection: for a 12-character document, offset 12 and
			// length 0, so typing appends.
			viewer.setSelectedRange(document.getLength(), 0);
			viewer.revealRange(document.getLength(), 0);
		}
	}

	/** Selects the comment that the comment URI names, when it is one of this work item's. */
	public void revealComment(URI commentURI) {
		if (fWorkingCopy == null) {
			return;
		}
		Object comment;
		try {
			// A NullProgressMonitor gives no progress display or cancelling; a resolve failure
			// returns quietly.
			comment = URIService.resolveObject(commentURI, new NullProgressMonitor());
		} catch (TeamRepositoryException e) {
			return;
		}
		IDocument document = fCommentsSupport.getSourceViewer().getDocument();
		// Only a CommentsDocument, as set by updateComments, can map a comment to a range; a
		// comment not in it gives null and nothing changes.
		if (comment instanceof IComment && document instanceof CommentsDocument) {
			Position range = ((CommentsDocument) document).getRange((IComment) comment);
			if (range != null) {
				Section section = findSection(fNewCommentContainer);
				if (section != null && !section.isExpanded()) {
					section.setExpanded(true);
				}
				fCommentsSupport.getSourceViewer().setSelectedRange(range.getOffset(), range.getLength());
				fCommentsSupport.getSourceViewer().revealRange(range.getOffset(), range.getLength());
			}
		}
	}

	@Override
	public void setFocus() {
		// Focus always goes to the new-comment editor, the one part of the discussion that can be
		// typed in.
		fNewCommentSupport.getSourceViewer().getControl().setFocus();
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		if (fNewCommentSupport != null) {
			// The null check covers calls made before createContent.
			fNewCommentSupport.getSourceViewer().setEditable(!readOnly);
		}
	}

	@Override
	protected boolean isDirty() {
		// Nothing is held here to save: the new comment text lives in the UI working copy's
		// document.
		return false;
	}

	@Override
	public void dispose() {
		// The listener is removed before fWorkingCopy is cleared, because removeListener needs the
		// working copy to reach the registry.
		removeListener();
		fWorkingCopy = null;
		if (fCommentsSupport != null) {
			fCommentsSupport.dispose();
		}
		if (fNewCommentSupport != null) {
			fNewCommentSupport.dispose();
		}
		super.dispose();
	}
}
