package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;

/**
 * Handles document changes (ie, user input, programmatic changes)
 */ 
class RichTextAttributePart$2$4 implements DocumentListener {

	final RichTextAttributePart$2 outer;

	RichTextAttributePart$2$4(RichTextAttributePart$2 outer) {
		this.outer = outer;
	}

	/**
	 * Document attribute changes (e.g. Bold, Italic...).
	 */
	public void changedUpdate(DocumentEvent e) {
		// The first attribute change after initialization is the initial load and is skipped, so
		// loading does not count as an edit.
		if (outer.part.fELJbean.isInitFinished()) {
			if (outer.part.fIsInitialLoad) {
				outer.part.fIsInitialLoad = false;
			} else if (shouldUpdateAttributeForEvent(e)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						outer.part.updateAttribute();
					}
				});
			}
		}
	}

	/**
	 * User input.
	 */
	public void insertUpdate(DocumentEvent e) {
		if (shouldUpdateAttributeForEvent(e)){	
			int newCaretPosition = -1;
			
			// Capture the end of the selection.  The selection is only interesting if it will be replaced
			String selectedText = outer.part.fELJbean.getEditorPane().getSelectedText();
			if (selectedText != null && selectedText.length() > 0) { 
				// Mark stores the index of the selected region, and dot is caret position
				int mark = outer.part.fELJbean.getEditorPane().getCaret().getMark();
				int dot = outer.part.fELJbean.getEditorPane().getCaret().getDot();
				// When the mark is past the dot the selection ran backwards; either way the new
				// caret is the selection start plus the inserted length, e.g. start 10 and 4
				// inserted characters give 14.
				if (mark > dot) {
					int startOfSelection = mark - selectedText.length();
					newCaretPosition = startOfSelection + e.getLength();	
				} else {
					newCaretPosition = dot - selectedText.length() + e.getLength();
				}
			} 
			
			// Captured now because the event is only valid during this callback, while the update
			// runs later.
			final int caretPositionAfterInsert = e.getLength() + e.getOffset();	
			outer.part.fCaretPositionAfterReplacement = newCaretPosition;
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					//Update end caret position (fCaretPositionAfterReplacement already set)
					outer.part.fCaretPositionAfterInsert = caretPositionAfterInsert;
					//Adjust the caret offset after an inserted tab
					if (outer.part.fIsTab && outer.part.fCaretPositionAfterInsert != -1) {
						// A tab moves the caret three extra positions past the insert end.
						outer.part.fCaretPositionAfterInsert += 3;
						outer.part.fIsTab = false;
					}
					outer.part.updateAttribute();
					// Reset so later updates not triggered by an insert do not reuse this
					// position.
					outer.part.fCaretPositionAfterInsert = -1;
				}
			});


		}

	}

	/**
	 * User delete or removal of element
	 */
	public void removeUpdate(DocumentEvent e) {
		if (shouldUpdateAttributeForEvent(e)) {
			// Remember whether a whole element was removed
			final boolean elementRemoval = isElementRemoval(e);
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					outer.part.fIsElementRemoval = elementRemoval;
					outer.part.updateAttribute();
					outer.part.fIsElementRemoval = false;
					outer.part.fCaretPositionAfterReplacement = -1;
				}
			});
		}
	}
	
	// Have to also listen if an entire element is removed from the document
	private boolean isElementRemoval(DocumentEvent e) {
		boolean result = false;
		ElementIterator iter = new ElementIterator(outer.part.fELJbean.getHTMLPane().getDocument());
		javax.swing.text.Element iterElem;
		// Stops at the first element whose change lists a named removed child.
		while ((iterElem = iter.next()) != null && !result) {
			DocumentEvent.ElementChange elementChange = e.getChange(iterElem);
			if (elementChange != null) {
				Element[] removedElements = elementChange.getChildrenRemoved();
				for (Element elm : removedElements) {
					// Any removed child with a non-empty name counts as an element removal
					Object val = elm.getAttributes().getAttribute(StyleConstants.NameAttribute);
					if (val.toString().length() > 0) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	private boolean shouldUpdateAttributeForEvent(DocumentEvent documentEvent) {
		// Changes at offset 0 are ignored unless they come from undo or redo.
		if(documentEvent.getOffset() == 0 && !outer.part.fIsUndoRedoAction) {
			return false;
		}
		
		return true;
	}

	
}
