// Stand-in for the team platform's at-user link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.repository.common.IContributor;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds mentions of users ("@jdoe") in plain text; an e-mail address is no mention. */
public class AtUserLinkDetector {

    private static final Pattern MENTION = Pattern.compile("(?<![\\w@.])@([\\w][\\w.\\-]*[\\w]|[\\w])"); //$NON-NLS-1$

    public static void match(String text, String repositoryURI, List<DetectedTextLink> result) {
        Matcher m = MENTION.matcher(text);
        while (m.find())
            result.add(new DetectedAtUserLink(m.start(), m.group(), repositoryURI, m.group(1)));
    }

    public static class DetectedAtUserLink extends com.ibm.team.foundation.common.DetectedTextLink {

        private final String fRepositoryURI;
        private final String fUserId;

        public DetectedAtUserLink(int offset, String text, String repositoryURI, String userId) {
            super(offset, text);
            fRepositoryURI = repositoryURI;
            fUserId = userId;
        }

        public String getUserId() {
            return fUserId;
        }

        @Override
        public List<URI> createURIs() {
            if (fRepositoryURI == null)
                return Collections.emptyList();
            return Collections.singletonList(WorkItemTextLinkDetector.itemNameURI(fRepositoryURI, IContributor.ITEM_TYPE, URLEncoder.encode(fUserId, StandardCharsets.UTF_8), null));
        }
    }
}
