// Stand-in for the team platform's domain adapter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.preview;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;

/** A domain adapter whose HTML is its text, escaped, and whose title ignores the kind of preview. */
public abstract class DomainAdapter implements com.ibm.team.jface.preview.IDomainAdapter {

    public String generateTitle(Object input) {
        return ""; //$NON-NLS-1$
    }

    public String generateTitle(Object input, Info info) {
        return generateTitle(input);
    }

    public String generateContentAsText(Object input) {
        return ""; //$NON-NLS-1$
    }

    public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info) {
        body.append(com.ibm.team.foundation.common.text.XMLString.createFromPlainText(generateContentAsText(input)).getXMLText());
    }

    public String generateJobInfo(Object input, Info info) {
        return null;
    }

    public IAction getGotoInputAction() {
        return null;
    }

    /** The object the adapter shows for the input, or null when it does not take the input. */
    protected Object convertToDomainObject(Object object) {
        return object;
    }
}
