/*
 * Finds a Java stack trace frame in a line of text and either reports its span as a reference or
 * wraps it in an HTML anchor. One pattern match feeds four overridable hooks: createMatcher picks
 * the pattern, getLinkGroup the text to link, getTypeGroup the class name and getLineGroup the
 * line number. createURI then joins type and line into a javaline URI. Subclasses change only the
 * pattern, the group numbers or the URI.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.ILineBasedSubstitutionScanner;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * <p>
 * A substitution scanner for stack trace lines.
 * </p>
 *
 */
public class JavaStackTraceScanner extends ILineBasedSubstitutionScanner {

    protected static final String JAVA_IDENTIFIER = "[\\w\\p{Sc}]+"; //$NON-NLS-1$

    protected static final String JAVA_CLASS_NAME = "((" + JAVA_IDENTIFIER + "\\.)*" + JAVA_IDENTIFIER + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * For "at org.foo.Bar$Inner.run(Bar.java:42)" group 1 is "org.foo.Bar$Inner", group 3
     * "Bar.java:42" and group 4 "42"; the class-name group backtracks so the last segment is taken
     * as the method.
     */
    private static final Pattern STACK_TRACE_PATTERN = Pattern.compile("^\\s*at\\s+" + JAVA_CLASS_NAME + "\\." + //$NON-NLS-1$ //$NON-NLS-2$
            JAVA_IDENTIFIER + "\\((" + JAVA_IDENTIFIER + "\\.java:(\\S*))\\)"); //$NON-NLS-1$ //$NON-NLS-2$

    @Override
    public boolean substitute(String line, StringBuilder output, int outputPos) {
        // Matches the unprocessed tail of output from outputPos, not the line argument, so group
        // offsets are relative to outputPos.
        String subString = output.substring(outputPos, output.length());
        Matcher matches = createMatcher(subString);

        if (!matches.find()) {
            return false;
        }

        URI uri = createURI(matches);
        if (uri == null) {
            return false;
        }

        int linkGroup = getLinkGroup(matches);
        if (linkGroup == -1) {
            return false;
        }

        int linkStart = outputPos + matches.start(linkGroup);
        String openString = "<a href=\"" + uri.toString() + "\">"; //$NON-NLS-1$ //$NON-NLS-2$
        // The open tag goes in first, so the close position must be shifted by its length.
        output.insert(linkStart, openString);

        // Example: outputPos 10 and a group spanning 5 to 16 give linkStart 15, and the close tag
        // lands 11 characters past the end of the open tag.
        int linkEnd = linkStart + openString.length() + matches.end(linkGroup) - matches.start(linkGroup);
        String closeString = "</a>"; //$NON-NLS-1$
        output.insert(linkEnd, closeString);
        return true;
    }

    @Override
    public ReferencePosition[] scan(String line) {
        Matcher matches = createMatcher(line);

        if (!matches.find()) {
            return new ReferencePosition[0];
        }

        URI uri = createURI(matches);
        if (uri == null) {
            return new ReferencePosition[0];
        }

        int linkGroup = getLinkGroup(matches);
        if (linkGroup == -1) {
            return new ReferencePosition[0];
        }
        // Only the first match yields a reference, with offset and length relative to the line.
        return new ReferencePosition[] { new ReferencePosition(matches.start(linkGroup), matches.end(linkGroup) - matches.start(linkGroup), uri, true) };
    }

    protected Matcher createMatcher(String line) {
        return STACK_TRACE_PATTERN.matcher(line);
    }

    protected int getLinkGroup(Matcher matcher) {
        return 3;
    }

    protected int getTypeGroup(Matcher matcher) {
        return 1;
    }

    protected int getLineGroup(Matcher matcher) {
        return 4;
    }

    protected URI createURI(Matcher matcher) {
        int lineNumber = getLineNumber(matcher);
        String type = getTypeName(matcher);
        if (type != null) {
            return JavaElementHyperlinkHandler.createURI(type, lineNumber);
        }
        return null;
    }

    protected final String getTypeName(Matcher matcher) {
        int typeGroup = getTypeGroup(matcher);
        if (typeGroup == -1) {
            return null;
        }
        String type = matcher.group(typeGroup);
        // strip inner class suffix
        int inner = type.indexOf('$');
        if (inner != -1) {
            type = type.substring(0, inner);
        }
        return type;
    }

    protected final int getLineNumber(Matcher matcher) {
        int lineGroup = getLineGroup(matcher);
        if (lineGroup == -1) {
            return -1;
        }
        try {
            // A non-numeric line part such as "Bar.java:unknown" gives -1, which
            // JavaElementHyperlinkHandler.createURI leaves out of the URI.
            return Integer.parseInt(matcher.group(lineGroup));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
