/*
 * Links frames that carry no line number, such as "at com.Foo.bar(Native Method)" or "at
 * com.Foo.bar(Foo.java(Compiled Code))", to the declaring class.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A hyperlink scanner for the Java stack traces that reference native code / libraries
 */
public class JavaNativeStackTraceScanner extends JavaStackTraceScanner {

    private static final Pattern NATIVE_STACK_TRACE_PATTERN = Pattern.compile("^\\s*at\\s+" + JAVA_CLASS_NAME + "\\." + //$NON-NLS-1$ //$NON-NLS-2$
            JAVA_IDENTIFIER + "\\(((Native Method)|(" + JAVA_IDENTIFIER + "\\.java\\(Compiled Code\\)))\\)"); //$NON-NLS-1$ //$NON-NLS-2$

    @Override
    protected Matcher createMatcher(String line) {
        return NATIVE_STACK_TRACE_PATTERN.matcher(line);
    }

    @Override
    protected int getLinkGroup(Matcher matcher) {
        // Group 3 is the whole text inside the outer parentheses, so that text becomes the link,
        // while group 1, the class name, picks the type.
        return 3;
    }

    @Override
    protected int getTypeGroup(Matcher matcher) {
        return 1;
    }

    @Override
    protected int getLineGroup(Matcher matcher) {
        return -1;
    }
}
