// Stand-in for the team platform's html handler (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.text;

import java.util.Map;

public class HTMLHandler {

    /** Text between the tags, with its entities decoded. */
    public void text(CharSequence text) {
    }

    /** A link (an "a" element with an href) starts; the href is the reference. */
    public void beginReference(CharSequence reference) {
    }

    /** The link ends. */
    public void endReference() {
    }

    /** Any other element starts; empty elements (such as br) start and end at once. */
    public void startElement(String name, Map<String, String> attributes) {
    }

    public void endElement(String name) {
    }
}
