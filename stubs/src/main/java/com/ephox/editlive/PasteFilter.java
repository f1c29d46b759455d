// Stand-in for the rich-text editing component's paste filter (not served by any registry): only what this plug-in calls.
package com.ephox.editlive;

public interface PasteFilter {

    /** The HTML to paste, made from the HTML on the clipboard. */
    String filterIn(String source);
}
