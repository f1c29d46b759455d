// Stand-in for the team platform's domain adapter (not served by any registry): only what this plug-in calls.
package com.ibm.team.jface.preview;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;

/**
 * Describes objects of one domain for previews: a title, plain text and HTML content (head
 * definitions such as style sheets go into the head map by key, the markup into the body).
 */
public interface IDomainAdapter {

    /** How the preview is shown: in a hover, in a focused (sticky) hover, or else in a preview pane. */
    public class Info {
        public boolean isHoverTooltip;
        public boolean isFocusTooltip;
        /** The preview is embedded in another page (it links to the item instead of showing it all). */
        public boolean isEmbeddeble;
    }

    String generateTitle(Object input);

    String generateTitle(Object input, Info info);

    String generateContentAsText(Object input);

    void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info);

    /** The name of the job that makes the preview, or null for none. */
    String generateJobInfo(Object input, Info info);

    /** An action that opens the input, or null. */
    IAction getGotoInputAction();
}
