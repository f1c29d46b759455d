package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.Document;

class RichTextAttributePart$2$5 implements PropertyChangeListener {

	final RichTextAttributePart$2 outer;

	RichTextAttributePart$2$5(RichTextAttributePart$2 outer) {
		this.outer = outer;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Notifies the change when a new document or source string
		// is set on the wysiwyg editor.
		if ("document".equalsIgnoreCase(evt.getPropertyName())) {//$NON-NLS-1$;

			// Remove the document listener from the old document
			if (evt.getOldValue() != null) {
				((Document) evt.getOldValue())
						.removeDocumentListener(outer.part.fDocumentListener);
			}

			// Add the document listener to the new document
			outer.part.fELJbean.getHTMLPane().getDocument()
					.removeDocumentListener(outer.part.fDocumentListener);
			outer.part.fELJbean.getHTMLPane().getDocument()
					.addDocumentListener(outer.part.fDocumentListener);
		}

	}

}
