/*
 * Holds localized message strings that NLS fills in from the properties bundle named by
 * BUNDLE_NAME when the class is first loaded. Each public static field receives the value of the
 * key with the same name.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.messages"; //$NON-NLS-1$
    public static String AttributeChangeHandler_EXCEPTION_NOFIFYING_PRESENTATION;
    public static String PresentationHandlerRegistry_ERROR_CREATING_PRESENTATION_HANDLER;
    public static String RequiredPropertiesHandler_EXCEPTION_RETRIEVING_REQUIRED_PROPERTIES;
    public static String RequiredPropertiesHandler_UPDATING_REQUIRED_PROPERTIES;
    public static String ReadOnlyAttributesHandler_EXCEPTION_RETRIEVING_READONLY_PROPERTIES;
    public static String ReadOnlyAttributesHandler_UPDATING_READONLY_PROPERTIES;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor keeps this static field holder from being instantiated.
     */
    private Messages() {
    }
}
