// Stand-in for the team platform's collator cache (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.util;

/** Hands out the collator of the default locale, made once and shared. */
public class CollatorCache {

    private static com.ibm.icu.text.Collator fgInstance;

    public static synchronized com.ibm.icu.text.Collator getInstance() {
        if (fgInstance == null) {
            fgInstance = com.ibm.icu.text.Collator.getInstance();
        }
        return fgInstance;
    }
}
