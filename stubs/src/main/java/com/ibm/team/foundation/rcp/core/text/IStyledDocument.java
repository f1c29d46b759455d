// Stand-in for the team platform's styled document (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.text;

import org.eclipse.jface.text.IDocument;

import com.ibm.team.foundation.common.text.XMLString;

/** A text document that reads and writes its content as HTML. */
public interface IStyledDocument extends IDocument {

    XMLString getHTML();

    void setHTML(XMLString html);

    /** The HTML of a range of the text. */
    XMLString getHTML(int offset, int length) throws org.eclipse.jface.text.BadLocationException;

    /** Replaces a range of the text with the given HTML. */
    void replaceHTML(int offset, int length, XMLString html) throws org.eclipse.jface.text.BadLocationException;
}
