/*
 * Checks CommentsDocument on work item 1 of the stub sample data. The document's text begins each
 * comment with a numbered header such as "1. " and separates comments with a blank line. The
 * document maps a text range to the comments it touches and a comment to its position. Each test
 * gets a fresh document from read().
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

import org.eclipse.jface.text.Position;
import org.junit.Before;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/** The comments of a work item as one document, each with a header, and which comment a text range belongs to. */
public class CommentsDocumentTest {

	private IWorkItem fWorkItem;
	private CommentsDocument fDocument;

	@Before
	public void read() throws Exception {
		// The sample data file is used only when the property is unset, so a run can supply other
		// data.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		ITeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		fWorkItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository, 1), null);
		fDocument = new CommentsDocument(fWorkItem);
	}

	@Test
	public void eachCommentHasAHeaderAndItsText() {
		IComment[] comments = fWorkItem.getComments().getContents();
		assertTrue(comments.length >= 2);
		String text = fDocument.get();
		assertTrue(text, text.startsWith("1. ")); //$NON-NLS-1$
		assertTrue(text, text.contains("I can reproduce this with any defect.")); //$NON-NLS-1$
		assertTrue(text, text.contains("\n\n2. ")); //$NON-NLS-1$
		assertTrue(text.indexOf("See the attached log.") > text.indexOf("\n\n2. ")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void rangesTellWhichCommentATextBelongsTo() {
		IComment[] comments = fWorkItem.getComments().getContents();
		String text = fDocument.get();
		int inSecond = text.indexOf("attached"); //$NON-NLS-1$
		// A zero-length range at the caret still returns the one comment containing that offset;
		// "attached" occurs only in the second comment's text.
		List<IComment> atCaret = fDocument.getComments(inSecond, 0);
		assertEquals(1, atCaret.size());
		assertSame(comments[1], atCaret.get(0));
		// A range over the whole text returns every comment.
		assertEquals(comments.length, fDocument.getComments(0, text.length()).size());

		Position first = fDocument.getRange(comments[0]);
		assertEquals(0, first.getOffset());
		assertTrue(text.substring(first.getOffset(), first.getOffset() + first.getLength()).contains("any defect")); //$NON-NLS-1$
		// The first comment's range ends before the second's begins, so the ranges do not overlap.
		assertTrue(first.getOffset() + first.getLength() <= fDocument.getRange(comments[1]).getOffset());
		// A null comment gets null rather than a position.
		assertNull(fDocument.getRange(null));
	}
}
