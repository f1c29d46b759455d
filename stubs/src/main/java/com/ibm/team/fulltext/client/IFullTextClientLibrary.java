// Stand-in for the team platform's full text client library (not served by any registry): only what this plug-in calls.
package com.ibm.team.fulltext.client;

public interface IFullTextClientLibrary {

	/**
	 * The items (of the types in scope, "namespace.Name", in the project areas of context, all when
	 * null) whose text is like the summary and content; best first.
	 */
	com.ibm.team.fulltext.common.model.IScoredResult[] findDuplicate(String summary, String content, String type, String[] scope, com.ibm.team.repository.common.UUID[] context, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;

	/** Like the other findDuplicate, for a stored item (left out of the results); its own text when summary and content are null. */
	com.ibm.team.fulltext.common.model.IScoredResult[] findDuplicate(com.ibm.team.foundation.common.URIReference item, String summary, String content, String[] scope, com.ibm.team.repository.common.UUID[] context, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException;
}
