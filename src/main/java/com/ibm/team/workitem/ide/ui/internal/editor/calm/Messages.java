/*
 * Holds the CALM back-link problem dialog strings, which NLS binds into fields when the class
 * loads. It also offers lookup by key, either from the default-locale bundle or through a
 * LocalizationContext. Both ways read the same properties base name.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.calm;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.calm.messages"; //$NON-NLS-1$

    public static String CALMBackLinkProblemDialog_BUTTON_SAVE;

    public static String CALMBackLinkProblemDialog_DIALOG_DESCRIPTION;

    public static String CALMBackLinkProblemDialog_RETRY_LABEL;

    public static String CALMBackLinkProblemDialog_REVERT_LABEL;

    public static String CALMBackLinkProblemDialog_SKIP_BACK_LINKS_INFO;

    public static String CALMBackLinkProblemDialog_SKIP_BACK_LINKS_LABEL;

    private static final ResourceBundle RESOURCE_BUNDLE;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        // getBundle uses the default locale. If the bundle is absent it throws
        // MissingResourceException, which makes class initialization fail.
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key yields the key wrapped in exclamation marks, such as "!FOO!", instead
            // of an exception, so absent text shows up plainly in the UI.
            return '!' + key + '!';
        }
    }

    public static String getString(LocalizationContext context, String key)
    {
        // A null context falls back to the default-locale bundle and its "!key!" marker.
        if (context == null)
            return getString(key);
        // Lets the context choose the locale while still using this class's bundle name.
        return context.getString(Messages.class, BUNDLE_NAME, key);
    }
}
