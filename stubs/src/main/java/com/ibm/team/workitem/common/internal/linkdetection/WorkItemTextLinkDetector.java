// Stand-in for the team platform's work item text link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.linkdetection;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds work item references such as "defect 12", "work item 7", "task 3 comment 2" in plain text. */
public class WorkItemTextLinkDetector {

    private static final Pattern REFERENCE = Pattern.compile("\\b(?:work ?item|defect|bug|task|story|enhancement|epic|impediment|retrospective|adoption|track build item|plan item)\\s+#?(\\d+)(?:\\s+comment\\s+(\\d+))?\\b", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    public static void match(String text, String repositoryURI, List<DetectedTextLink> result) {
        Matcher m = REFERENCE.matcher(text);
        while (m.find())
            result.add(new DetectedWorkItemTextLink(m.start(), m.group(), repositoryURI, Integer.valueOf(m.group(1)), m.group(2) == null ? null : Integer.valueOf(m.group(2))));
    }

    /** The URI of an item by name (number or user id) in a repository: repository/resource/itemName/namespace.type/name. */
    static URI itemNameURI(String repositoryURI, IItemType type, String name, String fragment) {
        String repo = repositoryURI.endsWith("/") ? repositoryURI : repositoryURI + "/"; //$NON-NLS-1$ //$NON-NLS-2$
        return URI.create(repo + "resource/itemName/" + type.getNamespaceURI() + "." + type.getName() + "/" + name + (fragment == null ? "" : "#" + fragment)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    public static class DetectedWorkItemTextLink extends com.ibm.team.foundation.common.DetectedTextLink {

        private final String fRepositoryURI;
        private final Integer fWorkItemId;
        private final Integer fCommentId;

        public DetectedWorkItemTextLink(int offset, String text, String repositoryURI, Integer workItemId, Integer commentId) {
            super(offset, text);
            fRepositoryURI = repositoryURI;
            fWorkItemId = workItemId;
            fCommentId = commentId;
        }

        public Integer getWorkItemId() {
            return fWorkItemId;
        }

        /** The number of the comment referred to ("... comment 2"), or null. */
        public Integer getCommentId() {
            return fCommentId;
        }

        @Override
        public List<URI> createURIs() {
            if (fRepositoryURI == null)
                return Collections.emptyList();
            return Collections.singletonList(itemNameURI(fRepositoryURI, IWorkItem.ITEM_TYPE, String.valueOf(fWorkItemId), fCommentId == null ? null : "c" + fCommentId)); //$NON-NLS-1$
        }
    }
}
