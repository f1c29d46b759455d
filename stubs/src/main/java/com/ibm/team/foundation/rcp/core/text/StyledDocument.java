// Stand-in for the team platform's styled document (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.text;

import org.eclipse.jface.text.Document;

import com.ibm.team.foundation.common.text.XMLString;

/** A text document holding the text of HTML content; written back as HTML with line breaks (styles are not kept). */
public class StyledDocument extends Document implements IStyledDocument {

    @Override
    public XMLString getHTML() {
        return XMLString.createFromPlainText(get());
    }

    @Override
    public void setHTML(XMLString html) {
        set(html == null ? "" : html.getPlainText()); //$NON-NLS-1$
    }
}
