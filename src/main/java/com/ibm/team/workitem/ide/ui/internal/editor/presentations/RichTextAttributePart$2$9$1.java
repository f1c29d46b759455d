/*
 * Extracts link references from a dropped HTML fragment in a background job. The fragment is
 * parsed as XML text and fed to an HTML handler: a reference start records its URI and opens a
 * label buffer, text inside it is appended, and the reference end adds a URIReference with that
 * label and URI to the inherited references list, then clears both fields. A reference whose URI
 * fails to parse records nothing. Any runtime failure during parsing rejects the drop, and the job
 * still returns OK.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.HTMLHandler;
import com.ibm.team.foundation.common.text.XMLConverter;
import com.ibm.team.foundation.common.text.XMLString;

import java.awt.dnd.DropTargetDropEvent;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class RichTextAttributePart$2$9$1 extends RichTextAttributePart.ReferencesUpdaterJob {
	private final String fragmentDataToPaste;

	private final DropTargetDropEvent event;

	/**
	 * Creates an updater job for dropped HTML fragment data.
	 */
	RichTextAttributePart$2$9$1(RichTextAttributePart$2$9 outer, RichTextAttributePart part,
			final String fragmentData, final DropTargetDropEvent event) {
		part.super();
		fragmentDataToPaste = fragmentData;
		this.event = event;
	}

	@Override
	public IStatus runInBackground(IProgressMonitor monitor) {

		try {
			XMLString xmlString = XMLString.createFromXMLText(fragmentDataToPaste);
			XMLConverter.parseHTML(xmlString, new HTMLHandler() {

				private URI fReference;
				private StringBuilder fLabel;

				public void beginReference(CharSequence reference) {
					try {
						fReference = new URI(reference.toString());
						fLabel = new StringBuilder();
					} catch (URISyntaxException e) {
						// ignored
					}
				}

				public void text(CharSequence text) {
					if (fLabel != null) {
						fLabel.append(text.toString());
					}
				}

				public void endReference() {
					if (fReference != null) {
						try {
							references.add(new URIReference(fLabel.toString(), "", fReference)); //$NON-NLS-1$
						} finally {
							fReference = null;
							fLabel = null;
						}
					}
				}
			});
		} catch (RuntimeException x) {
			x.printStackTrace();
			// reject the drop
			event.rejectDrop();
		}
		return Status.OK_STATUS;
	}
}
