// Stand-in for the team platform's uri reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common;

import java.net.URI;

/** A link: a URI with a label and a comment. */
public class URIReference {

    private final String fLabel;
    private final String fComment;
    private final URI fURI;

    public URIReference(String label, String comment, URI uri) {
        fLabel = label;
        fComment = comment;
        fURI = uri;
    }

    public URI getURI() {
        return fURI;
    }
}
