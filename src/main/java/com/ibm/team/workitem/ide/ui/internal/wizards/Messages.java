/*
 * Holds the localized wizard strings; the static initializer fills each public static field from
 * the bundle key with the same name.
 */
package com.ibm.team.workitem.ide.ui.internal.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.wizards.messages"; //$NON-NLS-1$

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

    /**
     * The extract wizard uses this as its window title.
     */
    public static String ExtractWorkItemWizard_EXTRACT_WORKITEM_WINDOW_TITLE;
}
