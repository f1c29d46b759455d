package com.ibm.team.workitem.ide.ui.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.graphics.Point;
import org.junit.Test;

/**
 * Find/Replace in the work item editor searches its visible texts (summary, description,
 * ...) one after the other as one text: offsets are global, a search goes on in the next text,
 * and replacing acts on the text that holds the selection.
 */
public class WorkItemEditorFindReplaceTargetTest {

	/** A text part of the editor, searched like a text widget. */
	private static class Text implements IWorkItemFindReplaceTarget, IFindReplaceTarget {
		/**
		 * Fields are package-visible so tests can hide a text and read its contents.
		 */
		String fText;
		boolean fVisible = true;
		/**
		 * -1 means nothing selected yet; getSelection reports offset 0 then.
		 */
		int fSelection = -1;
		int fSelectionLength;

		Text(String text) {
			fText = text;
		}

		public IFindReplaceTarget getFindReplaceTarget() {
			return this;
		}

		public boolean isVisible() {
			return fVisible;
		}

		public int getCharCount() {
			return fText.length();
		}

		public boolean canPerformFind() {
			return true;
		}

		public int findAndSelect(int offset, String find, boolean forward, boolean caseSensitive, boolean wholeWord) {
			// Case is ignored by lowercasing both strings; wholeWord is not applied.
			String text = caseSensitive ? fText : fText.toLowerCase();
			String what = caseSensitive ? find : find.toLowerCase();
			int found;
			if (forward)
				found = text.indexOf(what, offset < 0 ? 0 : offset);
			else
				found = text.lastIndexOf(what, offset < 0 ? text.length() : offset);
			// A failed search keeps the previous selection.
			if (found >= 0) {
				fSelection = found;
				fSelectionLength = find.length();
			}
			return found;
		}

		public Point getSelection() {
			return new Point(Math.max(fSelection, 0), fSelectionLength);
		}

		public String getSelectionText() {
			return fSelection < 0 ? "" : fText.substring(fSelection, fSelection + fSelectionLength); //$NON-NLS-1$
		}

		public boolean isEditable() {
			return true;
		}

		public void replaceSelection(String text) {
			// Assumes a selection was made; the selection then covers the inserted text.
			fText = fText.substring(0, fSelection) + text + fText.substring(fSelection + fSelectionLength);
			fSelectionLength = text.length();
		}
	}

	private final Text fSummary = new Text("Crash when saving"); //$NON-NLS-1$
	private final Text fDescription = new Text("The editor crashes when saving a crash report"); //$NON-NLS-1$

	private WorkItemEditorFindReplaceTarget target() {
		WorkItemEditorFindReplaceTarget target = new WorkItemEditorFindReplaceTarget(null);
		target.addTarget(fSummary);
		target.addTarget(fDescription);
		return target;
	}

	@Test
	public void findsAcrossTheTextsWithGlobalOffsets() {
		WorkItemEditorFindReplaceTarget target = target();
		assertTrue(target.canPerformFind());
		// Offset -1 searches from the start; "Crash" at 0 matches without case.
		assertEquals(0, target.findAndSelect(-1, "crash", true, false, false)); //$NON-NLS-1$
		int length = fSummary.getCharCount();
		// from just after the first hit, the next one is in the description
		assertEquals(length + 11, target.findAndSelect(1, "crash", true, false, false)); //$NON-NLS-1$
		// The summary "Crash when saving" has 17 characters; the description's hits are at 11 and
		// 33, global 28 and 50.
		assertEquals(length + 33, target.findAndSelect(length + 12, "crash", true, false, false)); //$NON-NLS-1$
		// No hit after the description's second "crash", and the selection is left on it.
		assertEquals(-1, target.findAndSelect(length + 34, "crash", true, false, false)); //$NON-NLS-1$
		assertEquals("crash", target.getSelectionText()); //$NON-NLS-1$
	}

	@Test
	public void hiddenTextsAreSkipped() {
		fSummary.fVisible = false;
		WorkItemEditorFindReplaceTarget target = target();
		// With the summary hidden, global offsets start at the description, so its "crashes" is at
		// 11.
		assertEquals(11, target.findAndSelect(-1, "crash", true, false, false)); //$NON-NLS-1$
		// "Crash when" is only in the hidden summary.
		assertEquals(-1, target.findAndSelect(-1, "Crash when", true, true, false)); //$NON-NLS-1$
	}

	@Test
	public void replaceActsOnTheTextWithTheHit() {
		WorkItemEditorFindReplaceTarget target = target();
		// Offset 1 skips the summary's hit, so the selection is "crash" in the description's
		// "crashes".
		target.findAndSelect(1, "crash", true, false, false); //$NON-NLS-1$
		target.replaceSelection("hang"); //$NON-NLS-1$
		// Only the selected five letters change: "crashes" becomes "hanges".
		assertEquals("The editor hanges when saving a crash report", fDescription.fText); //$NON-NLS-1$
		assertEquals("Crash when saving", fSummary.fText); //$NON-NLS-1$
		assertFalse(fDescription.fText.contains("crashes")); //$NON-NLS-1$
	}
}
