// Stand-in for the rich-text editing component's custom tag controller (not served by any registry): only what this plug-in calls.
package com.ephox.editlive;

import java.util.LinkedHashSet;
import java.util.Set;

/** The tags that the editor keeps in the document although HTML does not know them. */
public class CustomTagController {

    private final Set<String> fInlineTags = new LinkedHashSet<String>();

    /** Keeps the inline tag; the other arguments (icons and labels of the tag) are not shown by this editor. */
    public void registerCustomInlineTag(String name, Object startIcon, Object endIcon, String startLabel, String endLabel, Object attributes) {
        fInlineTags.add(name);
    }

    public String[] getCustomInlineTags() {
        return fInlineTags.toArray(new String[fInlineTags.size()]);
    }

    /** Whether the tag is registered; HTML tags are named in any case. */
    public boolean isCustomInlineTag(String name) {
        return fInlineTags.stream().anyMatch(name::equalsIgnoreCase);
    }
}
