// Stand-in for the team platform's localization context (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The locale that texts are shown in; reads message bundles in that locale. */
public class LocalizationContext {

    private static final LocalizationContext DEFAULT = new LocalizationContext(Locale.getDefault());

    private final Locale fLocale;

    public LocalizationContext(Locale locale) {
        fLocale = locale;
    }

    public static LocalizationContext getDefault() {
        return DEFAULT;
    }

    /** The text of the key in the bundle (loaded by the class's loader) in this locale; "!key!" when missing. */
    public String getString(Class<?> clazz, String bundleName, String key) {
        try {
            return ResourceBundle.getBundle(bundleName, fLocale, clazz.getClassLoader()).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
