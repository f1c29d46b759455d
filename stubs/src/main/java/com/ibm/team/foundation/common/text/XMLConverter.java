// Stand-in for the team platform's xml converter (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.text;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLConverter {

    private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][\\w:.-]*)((?:\\s+[^>]*?)?)\\s*(/?)>|<!--.*?-->", Pattern.DOTALL); //$NON-NLS-1$
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Za-z][\\w:.-]*)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?"); //$NON-NLS-1$
    private static final java.util.Set<String> EMPTY_ELEMENTS = new java.util.HashSet<String>(java.util.Arrays.asList("br", "hr", "img", "input", "meta", "link")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    /**
     * Walks the HTML markup and tells the handler of its text, its links (a elements with href)
     * and its other elements, in document order.
     */
    public static void parseHTML(XMLString markup, HTMLHandler handler) {
        String xml = markup.getXMLText();
        Matcher matcher = TAG.matcher(xml);
        java.util.Deque<Boolean> anchors = new java.util.ArrayDeque<Boolean>();
        int index = 0;
        while (matcher.find()) {
            if (matcher.start() > index) {
                handler.text(XMLString.createFromXMLText(xml.substring(index, matcher.start())).getPlainText());
            }
            index = matcher.end();
            if (matcher.group(2) == null) {
                continue; // a comment
            }
            String name = matcher.group(2).toLowerCase();
            boolean end = matcher.group(1).length() > 0;
            boolean empty = matcher.group(4).length() > 0 || EMPTY_ELEMENTS.contains(name);
            if (end) {
                if (name.equals("a")) { //$NON-NLS-1$
                    if (!anchors.isEmpty() && anchors.pop()) {
                        handler.endReference();
                    } else {
                        handler.endElement(name);
                    }
                } else if (!EMPTY_ELEMENTS.contains(name)) {
                    handler.endElement(name);
                }
                continue;
            }
            Map<String, String> attributes = new LinkedHashMap<String, String>();
            Matcher attribute = ATTRIBUTE.matcher(matcher.group(3));
            while (attribute.find()) {
                String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                attributes.put(attribute.group(1).toLowerCase(), value == null ? "" : XMLString.createFromXMLText(value).getPlainText()); //$NON-NLS-1$
            }
            if (name.equals("a") && attributes.get("href") != null) { //$NON-NLS-1$ //$NON-NLS-2$
                handler.beginReference(attributes.get("href")); //$NON-NLS-1$
                if (empty) {
                    handler.endReference();
                } else {
                    anchors.push(Boolean.TRUE);
                }
            } else {
                if (name.equals("a") && !empty) { //$NON-NLS-1$
                    anchors.push(Boolean.FALSE);
                }
                handler.startElement(name, attributes);
                if (empty) {
                    handler.endElement(name);
                }
            }
        }
        if (index < xml.length()) {
            handler.text(XMLString.createFromXMLText(xml.substring(index)).getPlainText());
        }
    }
}
