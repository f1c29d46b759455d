/*
 * Holds the localized strings for the Java hyperlink handlers of this package; NLS fills them in
 * once from the properties bundle named below when the class is first loaded.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * <p>
 * Messages.
 * </p>
 * 
 */
public class Messages extends NLS {
    /**
     * NLS assigns each public static String field the bundle value whose key equals the field
     * name, so renaming a field needs its key renamed too.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.comments.java.messages"; //$NON-NLS-1$

    public static String FileHyperlinkHandler_LOCATION_PATTERN;

    public static String CompilationUnitHyperlinkHandler_ERROR;
    public static String CompilationUnitHyperlinkHandler_EXCEPTION_WHILE_FOLLOWING_LINK;
    public static String CompilationUnitHyperlinkHandler_INFORMATION;
    public static String CompilationUnitHyperlinkHandler_OPENING_JAVA_ELEMENT;
    public static String CompilationUnitHyperlinkHandler_SOURCE_NOT_FOUND;

    public static String JavaElementHyperlinkHandler_EXCEPTION_OPENING_JAVAELEMENT;
    public static String JavaElementHyperlinkHandler_EXCEPTION_RESOLVING_JAVAELEMENT;

    public static String BreakpointPropertiesHyperlinkHandler_EXCEPTION_DETERMINING_TYPE;
    public static String BreakpointPropertiesHyperlinkHandler_OPENING_BREAKPOINT_PROPERTIES;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
