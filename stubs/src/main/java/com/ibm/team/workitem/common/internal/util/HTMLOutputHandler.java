// Stand-in for the team platform's html output handler (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.util.Map;

public class HTMLOutputHandler extends com.ibm.team.foundation.common.text.HTMLHandler {

    /** The HTML written so far. */
    protected StringBuilder fBuffer = new StringBuilder();
    private final boolean fLineBreaksAsNewLines;
    private final boolean fKeepElements;

    /**
     * Writes the markup it is told of back as HTML: the text escaped, the links as a elements;
     * other elements only when keepElements; line breaks as new line characters when
     * lineBreaksAsNewLines.
     */
    public HTMLOutputHandler(boolean lineBreaksAsNewLines, boolean keepElements) {
        fLineBreaksAsNewLines = lineBreaksAsNewLines;
        fKeepElements = keepElements;
    }

    @Override
    public void text(CharSequence text) {
        fBuffer.append(escape(text.toString()));
    }

    @Override
    public void beginReference(CharSequence reference) {
        fBuffer.append("<a href=\"").append(escape(reference.toString())).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void endReference() {
        fBuffer.append("</a>"); //$NON-NLS-1$
    }

    @Override
    public void startElement(String name, Map<String, String> attributes) {
        if (fLineBreaksAsNewLines && name.equals("br")) { //$NON-NLS-1$
            fBuffer.append('\n');
        } else if (fKeepElements) {
            fBuffer.append('<').append(name);
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                fBuffer.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"'); //$NON-NLS-1$
            }
            fBuffer.append(name.equals("br") ? "/>" : ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    @Override
    public void endElement(String name) {
        if (fKeepElements && !name.equals("br")) { //$NON-NLS-1$
            fBuffer.append("</").append(name).append('>'); //$NON-NLS-1$
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
    }

    public CharSequence getHTML() {
        return fBuffer;
    }
}
