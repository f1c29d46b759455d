// Stand-in for the team platform's link detector (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.linkdetection.AtUserLinkDetector;
import com.ibm.team.workitem.common.internal.linkdetection.AttachmentLinkDetector;
import com.ibm.team.workitem.common.internal.linkdetection.IWorkItemLinkDetectorContextProvider;
import com.ibm.team.workitem.common.internal.linkdetection.WorkItemTextLinkDetector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Finds links in plain text: URLs, work item references ("defect 12", "task 7 comment 2"),
 * attachments ("attachment 3") and users ("@jdoe"). Item links are made in the repository of the
 * context: the repository of its reference URI, else of its project area.
 */
public class LinkDetector {

	private ContextProvider fContext;

	public void setContext(ContextProvider context) {
		fContext = context;
	}

	public ContextProvider getContext() {
		return fContext;
	}

	/**
	 * The repository URI the context's links are in; without a context (e.g. in any text editor),
	 * the first connected repository; null when there is none.
	 */
	public String getRepositoryURI() {
		if (fContext == null) {
			java.util.List<com.ibm.team.repository.client.internal.TeamRepository> repositories = team.platform.stubs.internal.TeamRepositoryData.getRepositories();
			return repositories.isEmpty() ? null : repositories.get(0).getRepositoryURI();
		}
		URIReference reference = fContext.getContext();
		if (reference != null && reference.getURI() != null) {
			try {
				Location location = Location.location(reference.getURI());
				if (location.isItem())
					return location.getRepoUri();
			} catch (TeamRepositoryException e) {
				// not an item URI: fall through
			}
		}
		if (fContext instanceof IWorkItemLinkDetectorContextProvider) {
			Object projectArea = ((IWorkItemLinkDetectorContextProvider) fContext).getProjectArea();
			if (projectArea instanceof com.ibm.team.repository.common.IItemHandle && ((com.ibm.team.repository.common.IItemHandle) projectArea).getOrigin() instanceof ITeamRepository)
				return ((ITeamRepository) ((com.ibm.team.repository.common.IItemHandle) projectArea).getOrigin()).getRepositoryURI();
		}
		return null;
	}

	/** The links of the text, by offset; a link that overlaps an earlier one is dropped. */
	public List<DetectedTextLink> match(String text) {
		List<DetectedTextLink> all = new ArrayList<DetectedTextLink>();
		URILinkDetector.match(text, all);
		String repositoryURI = getRepositoryURI();
		WorkItemTextLinkDetector.match(text, repositoryURI, all);
		AttachmentLinkDetector.match(text, repositoryURI, all);
		AtUserLinkDetector.match(text, repositoryURI, all);
		all.sort(Comparator.comparingInt(DetectedTextLink::getOffset));
		List<DetectedTextLink> result = new ArrayList<DetectedTextLink>();
		int end = 0;
		for (DetectedTextLink link : all) {
			if (link.getOffset() < end)
				continue;
			result.add(link);
			end = link.getOffset() + link.getLength();
		}
		return result;
	}

	public void dispose() {
		fContext = null;
	}


	/** The links in the text parts of the markup (not in its tags), by offset in the markup. */
	public List<DetectedTextLink> match(com.ibm.team.foundation.common.text.XMLString markup) {
		StringBuilder text = new StringBuilder(markup.getXMLText());
		java.util.regex.Matcher tags = java.util.regex.Pattern.compile("<[^>]*>").matcher(text); //$NON-NLS-1$
		while (tags.find()) {
			for (int i = tags.start(); i < tags.end(); i++)
				text.setCharAt(i, ' ');
		}
		return match(text.toString());
	}
}
