/*
 * Turns the first line of an exception stack trace into a link to the exception's type. The dotted
 * name ending in "Exception" is both link text and type, no line number is read, and the URI comes
 * from BreakpointPropertiesHyperlinkHandler.createURI2 instead of the base javaline URI.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A hyperlink scanner for the first line of an exception stack trace
 */
public class JavaExceptionStackTraceScanner extends JavaStackTraceScanner {
    /**
     * At least one dotted segment is needed, so a bare "Exception" never matches; for "
     * java.io.IOException: boom" group 1 is "java.io.IOException".
     */
    private static final Pattern EXCEPTION_STACK_TRACE_PATTERN = Pattern
            .compile("^\\s*(([\\w\\p{Sc}]+\\.)+[\\w\\p{Sc}]*Exception)([\\s|:]|\\z)"); //$NON-NLS-1$

    @Override
    protected Matcher createMatcher(String line) {
        return EXCEPTION_STACK_TRACE_PATTERN.matcher(line);
    }

    @Override
    protected int getLinkGroup(Matcher matcher) {
        return 1;
    }

    @Override
    protected int getTypeGroup(Matcher matcher) {
        return 1;
    }

    @Override
    protected int getLineGroup(Matcher matcher) {
        return -1;
    }

    @Override
    protected URI createURI(Matcher matcher) {
        String qualifiedTypeName = getTypeName(matcher);
        if (qualifiedTypeName != null) {
            try {
                return BreakpointPropertiesHyperlinkHandler.createURI2(qualifiedTypeName);
            } catch (URISyntaxException e) {
                // A null URI makes substitute and scan report no link.
                return null;
            }
        }
        return null;
    }

}
