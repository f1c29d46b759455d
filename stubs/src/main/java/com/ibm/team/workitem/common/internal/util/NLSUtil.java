// Stand-in for the team platform's nls util (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class NLSUtil {

    /** Appends the element to a list shown to the user ("a, b"); a null list starts with the element, a null element adds nothing. */
    public static String formatList(LocalizationContext context, String list, String element) {
        if (element == null)
            return list;
        return list == null ? element : list + ", " + element; //$NON-NLS-1$
    }
}
