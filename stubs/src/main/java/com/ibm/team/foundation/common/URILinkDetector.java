// Stand-in for the team platform's uri link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds URLs (http, https, ftp, file, mailto) in plain text. */
public class URILinkDetector {

    // a URL ends at a space, also one written as markup (&#160;, as the rich-text editor writes the space before a link)
    private static final Pattern URL = Pattern.compile("\\b(?:(?:https?|ftp|file)://|mailto:)(?:(?!&#160;)[^\\s<>\"'])*(?!&#160;)[^\\s<>\"'.,;:!?)\\]]", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    static void match(String text, List<DetectedTextLink> result) {
        Matcher m = URL.matcher(text);
        while (m.find())
            result.add(new DetectedURITextLink(m.start(), m.group()));
    }

    public static class DetectedURITextLink extends com.ibm.team.foundation.common.DetectedTextLink {

        public DetectedURITextLink(int offset, String text) {
            super(offset, text);
        }

        @Override
        public List<URI> createURIs() {
            try {
                return Collections.singletonList(new URI(getText()));
            } catch (URISyntaxException e) {
                return Collections.emptyList();
            }
        }
    }
}
