package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.AnnotationModel;

/**
 * The document of a rich-text field with its annotation model. It is dirty once the text changes,
 * until markClean is called.
 */
public class DocumentModel {

	private final StyledDocument fDocument = new StyledDocument();
	private final AnnotationModel fAnnotationModel = new AnnotationModel();
	private boolean fDirty;

	public DocumentModel() {
		// Once connected, annotation positions follow edits of the document.
		fAnnotationModel.connect(fDocument);
		fDocument.addDocumentListener(new IDocumentListener() {
			public void documentAboutToBeChanged(DocumentEvent event) {
				// only the change itself matters
			}

			public void documentChanged(DocumentEvent event) {
				// Every change marks the model dirty, including loading HTML.
				fDirty = true;
			}
		});
	}

	public DocumentModel(XMLString html) {
		this();
		fDocument.setHTML(html);
		// Loading the HTML fires changes, so the model is marked clean after it; a freshly loaded
		// model is not dirty.
		markClean();
	}

	public StyledDocument getDocument() {
		return fDocument;
	}

	public AnnotationModel getAnnotationModel() {
		return fAnnotationModel;
	}

	public boolean isDirty() {
		return fDirty;
	}

	public void markClean() {
		fDirty = false;
	}
}
