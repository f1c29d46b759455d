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

    private String fType;

    /** A link to an item of the given type (e.g. the item type's name). */
    public URIReference(String label, String comment, String type, URI uri) {
        this(label, comment, uri);
        fType = type;
    }

    /** The label (e.g. "defect 12"). */
    public String getName() {
        return fLabel;
    }

    /** The longer description (e.g. "defect 12: summary"). */
    public String getComment() {
        return fComment;
    }

    /** The type of what the link points to, or null. */
    public String getType() {
        return fType;
    }

    @Override
    public String toString() {
        return fLabel != null ? fLabel : String.valueOf(fURI);
    }
}
