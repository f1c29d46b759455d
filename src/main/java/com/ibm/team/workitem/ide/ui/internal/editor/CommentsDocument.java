package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;

/**
 * The comments of a work item as one document: for each comment a header line (its number, its
 * creator and date) and its text. It knows the range of each comment.
 */
public class CommentsDocument extends StyledDocument {

	private final IWorkItem fWorkItem;
	private final List<IComment> fComments = new ArrayList<IComment>();
	/**
	 * Kept parallel to fComments: index i is the range of comment i.
	 */
	private final List<Position> fRanges = new ArrayList<Position>();

	public CommentsDocument(IWorkItem workItem) {
		fWorkItem = workItem;
		IComment[] comments = workItem.getComments().getContents();
		IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) workItem.getOrigin()).getClientLibrary(IAuditableClient.class);
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		try {
			for (int i = 0; i < comments.length; i++) {
				IComment comment = comments[i];
				IContributor creator = comment.getCreator() == null ? null
						: (IContributor) auditableClient.findCachedAuditable(comment.getCreator(), ItemProfile.CONTRIBUTOR_DEFAULT);
				// Comments are numbered from 1. A null creator shows as unknown, and a missing
				// date as an empty string.
				String header = NLS.bind(Messages2.CommentsDocument_COMMENT_HEADER, String.valueOf(i + 1),
						creator == null ? Messages2.CommentsDocument_UNKNOWN_CREATOR : creator.getName(),
						comment.getCreationDate() == null ? "" : format.format(comment.getCreationDate())); //$NON-NLS-1$
				int start = getLength();
				// The blank line goes only between comments, so the first range starts at 0 and
				// each later range begins with its two separating newlines.
				replace(start, 0, (start == 0 ? "" : "\n\n") + header + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				int contentStart = getLength();
				replaceHTML(contentStart, 0, comment.getHTMLContent() == null ? XMLString.EMPTY : comment.getHTMLContent());
				fComments.add(comment);
				// The range covers the separator, the header and the text. The ranges follow each
				// other without gaps and together cover the whole document.
				fRanges.add(new Position(start, getLength() - start));
			}
		} catch (BadLocationException e) {
			// Every insert is at the current length, so a bad location is not expected here.
			throw new IllegalStateException(e);
		}
	}

	public IWorkItem getWorkItem() {
		return fWorkItem;
	}

	/** The comments whose ranges the given range touches, in order. */
	public List<IComment> getComments(int offset, int length) {
		List<IComment> result = new ArrayList<IComment>();
		for (int i = 0; i < fComments.size(); i++) {
			Position range = fRanges.get(i);
			// An empty range counts as length 1. A caret at offset 10 gives the comment whose
			// range contains 10, and a caret at the very end of the document gives none.
			if (range.overlapsWith(offset, Math.max(length, 1)) || (length == 0 && range.includes(offset))) {
				result.add(fComments.get(i));
			}
		}
		return result;
	}

	/** The range of the comment in this document, or null. */
	public Position getRange(IComment comment) {
		// Found by the comment's equals.
		int index = fComments.indexOf(comment);
		return index == -1 ? null : fRanges.get(index);
	}

	/** Empties the text of the comment in the work item. */
	public void emptyComment(IComment comment) {
		((WorkItem) fWorkItem).emptyComment(comment);
	}
}
