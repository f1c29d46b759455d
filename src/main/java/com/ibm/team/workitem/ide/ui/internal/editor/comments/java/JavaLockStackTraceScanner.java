/*
 * Links the class name in thread-dump lock lines such as "- locked <0x1a2b> (a java.lang.Object)"
 * to that class, with no line number.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A hyperlink scanner for the Java stack traces that result from a lock
 */
public class JavaLockStackTraceScanner extends JavaStackTraceScanner {

    /**
     * Angle brackets may also arrive HTML-escaped as &lt; and &gt;; group 4 is the outer
     * class-name group, after the verb and the two bracket groups.
     */
    private static final Pattern LOCK_STACK_TRACE_PATTERN = Pattern.compile("^\\s*-\\s+(locked|waiting on) " + //$NON-NLS-1$
            "(<|&lt;)0x[0-9a-f]*(>|&gt;) \\(a " + JAVA_CLASS_NAME + "\\)"); //$NON-NLS-1$ //$NON-NLS-2$

    @Override
    protected Matcher createMatcher(String line) {
        return LOCK_STACK_TRACE_PATTERN.matcher(line);
    }

    @Override
    protected int getLinkGroup(Matcher matcher) {
        return 4;
    }

    @Override
    protected int getTypeGroup(Matcher matcher) {
        return 4;
    }

    @Override
    protected int getLineGroup(Matcher matcher) {
        return -1;
    }
}
