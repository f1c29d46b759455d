// Stand-in for the team platform's attachment link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.workitem.common.model.IAttachment;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds attachment references such as "attachment 12" in plain text. */
public class AttachmentLinkDetector {

    private static final Pattern REFERENCE = Pattern.compile("\\battachment\\s+#?(\\d+)\\b", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    public static void match(String text, String repositoryURI, List<DetectedTextLink> result) {
        Matcher m = REFERENCE.matcher(text);
        while (m.find())
            result.add(new DetectedAttachmentLink(m.start(), m.group(), repositoryURI, m.group(1)));
    }

    public static class DetectedAttachmentLink extends com.ibm.team.foundation.common.DetectedTextLink {

        private final String fRepositoryURI;
        private final String fNumber;

        public DetectedAttachmentLink(int offset, String text, String repositoryURI, String number) {
            super(offset, text);
            fRepositoryURI = repositoryURI;
            fNumber = number;
        }

        @Override
        public List<URI> createURIs() {
            if (fRepositoryURI == null)
                return Collections.emptyList();
            return Collections.singletonList(WorkItemTextLinkDetector.itemNameURI(fRepositoryURI, IAttachment.ITEM_TYPE, fNumber, null));
        }
    }
}
