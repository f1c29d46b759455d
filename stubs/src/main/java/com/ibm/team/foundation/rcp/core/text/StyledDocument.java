// Stand-in for the team platform's styled document (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.text;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;

import com.ibm.team.foundation.common.text.XMLString;

/**
 * A text document holding the text of HTML content; written back as HTML with line breaks. Links
 * (anchors) are kept as reference positions; other styles are not kept.
 */
public class StyledDocument extends Document implements IStyledDocument {

    private static final String REFERENCES = "references"; //$NON-NLS-1$
    private java.util.List<ReferencePosition> fNewReferences = java.util.Collections.emptyList();
    private static final Pattern ANCHOR = Pattern.compile("<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL); //$NON-NLS-1$

    public StyledDocument() {
        addPositionCategory(REFERENCES);
        addPositionUpdater(new DefaultPositionUpdater(REFERENCES) {
            @Override
            protected void adaptToReplace() {
                super.adaptToReplace();
                if (fPosition.length == 0) // a link whose text is gone (e.g. the whole text replaced) is gone too
                    fPosition.delete();
            }
        });
    }

    public StyledDocument(XMLString html) {
        this();
        setHTML(html);
    }

    @Override
    public XMLString getHTML() {
        try {
            return getHTML(0, getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setHTML(XMLString html) {
        try {
            replaceHTML(0, getLength(), html == null ? XMLString.EMPTY : html);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public XMLString getHTML(int offset, int length) throws BadLocationException {
        StringBuilder b = new StringBuilder();
        int at = offset;
        for (ReferencePosition reference : getReferencePositions()) {
            if (reference.getOffset() < at || reference.getOffset() + reference.getLength() > offset + length)
                continue;
            b.append(XMLString.createFromPlainText(get(at, reference.getOffset() - at)).getXMLText());
            b.append("<a href=\"").append(XMLString.createFromPlainText(String.valueOf(reference.getReference())).getXMLText()).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
            b.append(XMLString.createFromPlainText(get(reference.getOffset(), reference.getLength())).getXMLText()).append("</a>"); //$NON-NLS-1$
            at = reference.getOffset() + reference.getLength();
        }
        b.append(XMLString.createFromPlainText(get(at, offset + length - at)).getXMLText());
        return XMLString.createFromXMLText(b.toString());
    }

    public void replaceHTML(int offset, int length, XMLString html) throws BadLocationException {
        String xml = html.getXMLText();
        StringBuilder text = new StringBuilder();
        java.util.List<ReferencePosition> references = new java.util.ArrayList<ReferencePosition>();
        Matcher m = ANCHOR.matcher(xml);
        int at = 0;
        while (m.find()) {
            text.append(XMLString.createFromXMLText(xml.substring(at, m.start())).getPlainText());
            String label = XMLString.createFromXMLText(m.group(2)).getPlainText();
            try {
                URI uri = new URI(XMLString.createFromXMLText(m.group(1)).getPlainText());
                references.add(new ReferencePosition(offset + text.length(), label.length(), uri, false));
            } catch (java.net.URISyntaxException e) {
                // not a link: the label stays as text
            }
            text.append(label);
            at = m.end();
        }
        text.append(XMLString.createFromXMLText(xml.substring(at)).getPlainText());
        fNewReferences = references;
        try {
            replace(offset, length, text.toString());
        } finally {
            fNewReferences = java.util.Collections.emptyList();
        }
    }

    /** The links of the text being replaced, set with its positions, before the listeners (e.g. the viewer that draws them) are told of the change. */
    @Override
    protected void updatePositions(org.eclipse.jface.text.DocumentEvent event) {
        super.updatePositions(event);
        try {
            for (ReferencePosition reference : fNewReferences)
                setReferencePosition(reference);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a link over a range of the text. */
    public void setReferencePosition(ReferencePosition position) throws BadLocationException {
        try {
            for (ReferencePosition other : getReferencePositions())
                if (other.overlapsWith(position.getOffset(), position.getLength()))
                    removePosition(REFERENCES, other);
            addPosition(REFERENCES, position);
        } catch (BadPositionCategoryException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The links of the text, in text order. */
    public ReferencePosition[] getReferencePositions() {
        try {
            java.util.List<ReferencePosition> result = new java.util.ArrayList<ReferencePosition>();
            for (Position position : getPositions(REFERENCES))
                if (!position.isDeleted())
                    result.add((ReferencePosition) position);
            ReferencePosition[] sorted = result.toArray(new ReferencePosition[result.size()]);
            Arrays.sort(sorted, Comparator.comparingInt(Position::getOffset));
            return sorted;
        } catch (BadPositionCategoryException e) {
            throw new IllegalStateException(e);
        }
    }
}
