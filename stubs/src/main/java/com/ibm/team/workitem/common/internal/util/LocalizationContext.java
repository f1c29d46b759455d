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

    /** The context of texts shown for the project area: the stand-in server keeps no locale per project area, so the default locale. */
    public static LocalizationContext createProjectAreaContext(com.ibm.team.workitem.client.IAuditableClient client, com.ibm.team.process.common.IProjectArea projectArea) {
        return DEFAULT;
    }

    /** The context of texts shown to the user: the stand-in server keeps no locale per user, so the default locale. */
    public static LocalizationContext createUserContext(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, org.eclipse.core.runtime.IProgressMonitor monitor) {
        return DEFAULT;
    }

    /** The format of decimal numbers in the locale (null: the default locale). */
    public static java.text.NumberFormat createDecimalFormat(java.util.Locale locale) {
        return java.text.NumberFormat.getNumberInstance(locale != null ? locale : java.util.Locale.getDefault());
    }

    /** The context of the project area (resolved first). */
    public static LocalizationContext createProjectAreaContext(com.ibm.team.workitem.client.IAuditableClient client, com.ibm.team.process.common.IProjectAreaHandle projectArea, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
        return createProjectAreaContext(client, client.resolveAuditable(projectArea, com.ibm.team.workitem.common.model.ItemProfile.PROJECT_AREA_DEFAULT, monitor));
    }
}
