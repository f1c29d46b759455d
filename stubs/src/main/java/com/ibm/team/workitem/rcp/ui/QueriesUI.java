// Stand-in for the team platform's queries ui (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.queries.IQueryExecutionHandler;
import org.eclipse.ui.IWorkbenchWindow;
import team.platform.stubs.internal.Contributions;
import team.platform.stubs.internal.Queries;
import team.platform.stubs.internal.ui.QueryResultsView;

public class QueriesUI {

	/**
	 * Runs the query over the repository's work items of the project area and shows the results in a
	 * Work Items view; as for a saved query, the query execution handlers are asked first (runQuery).
	 */
	public static void showQueryResults(IWorkbenchWindow window, ITeamRepository repository, IProjectAreaHandle projectArea, String name, Expression expression) {
		runQuery(window, ((com.ibm.team.workitem.client.IQueryClient) repository.getClientLibrary(com.ibm.team.workitem.client.IQueryClient.class))
				.createQuery(projectArea, team.platform.stubs.internal.QueryDescriptor.WORK_ITEM_QUERY_TYPE, name, expression));
	}

	/**
	 * Runs a saved query: the contributed query execution handlers (team.platform.stubs.queryExecutionHandlers)
	 * are asked first and any of them can cancel.
	 */
	public static void runQuery(IWorkbenchWindow window, IQueryDescriptor query) {
		for (Object handler : Contributions.createAll("queryExecutionHandlers")) //$NON-NLS-1$
			if (!((IQueryExecutionHandler) handler).handleUnboundQueryParameterValues(query, window.getShell()))
				return;
		QueryResultsView.show(window, query.getName(), Queries.run((TeamRepository) query.getOrigin(), query.getProjectArea(), query.getExpression()));
	}

	/** Runs the query and shows its results in a Work Items view. */
	public static void showQueryResults(IWorkbenchWindow window, com.ibm.team.workitem.rcp.core.queries.Query query) {
		showQueryResults(window, query.getTeamRepository(), query.getProjectArea(), query.getName(), query.getExpression());
	}

	/**
	 * Shows the work items of the project area that share words (of three letters or more) with the
	 * text, the ones sharing most words first, under the title.
	 */
	public static void showRelatedWorkItems(IWorkbenchWindow window, IProjectAreaHandle projectArea, String title, String summary, String content) {
		showRelated(window, projectArea, title, summary + " " + content, null); //$NON-NLS-1$
	}

	/** Shows the work items related to the work item (sharing words with its summary and description). */
	public static void showRelatedWorkItems(IWorkbenchWindow window, com.ibm.team.workitem.common.model.IWorkItem workItem) {
		String text = workItem.getHTMLSummary().getPlainText() + " " + (workItem.getHTMLDescription() == null ? "" : workItem.getHTMLDescription().getPlainText()); //$NON-NLS-1$ //$NON-NLS-2$
		showRelated(window, workItem.getProjectArea(), "Related to " + workItem.getHTMLSummary().getPlainText(), text, workItem); //$NON-NLS-1$
	}

	/**
	 * Shows the potential duplicates of the work item being edited: what the repository's duplicate
	 * search (the full text client, as for the work item's quick information) finds for its text
	 * (summary, description and comments) in its project area, best first.
	 */
	public static void showRelatedWorkItems(IWorkbenchWindow window, com.ibm.team.workitem.client.WorkItemWorkingCopy workingCopy) {
		com.ibm.team.workitem.common.model.IWorkItem workItem = workingCopy.getWorkItem();
		TeamRepository repository = (TeamRepository) workItem.getOrigin();
		String workItemType = com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE.getNamespaceURI() + "." + com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE.getName(); //$NON-NLS-1$
		String[] scope = { workItemType, com.ibm.team.workitem.common.model.IAttachment.ITEM_TYPE.getNamespaceURI() + "." + com.ibm.team.workitem.common.model.IAttachment.ITEM_TYPE.getName() }; //$NON-NLS-1$
		String summary = workItem.getHTMLSummary().getPlainText();
		String text = team.platform.stubs.internal.FullTextClient.text(workItem);
		com.ibm.team.repository.common.UUID[] context = { workItem.getProjectArea().getItemId() };
		com.ibm.team.fulltext.client.IFullTextClientLibrary search = (com.ibm.team.fulltext.client.IFullTextClientLibrary) repository.getClientLibrary(com.ibm.team.fulltext.client.IFullTextClientLibrary.class);
		java.util.List<com.ibm.team.repository.common.IItemHandle> results = new java.util.ArrayList<com.ibm.team.repository.common.IItemHandle>();
		try {
			com.ibm.team.fulltext.common.model.IScoredResult[] found = workItem.isNewItem()
					? search.findDuplicate(text, "", workItemType, scope, context, null) //$NON-NLS-1$
					: search.findDuplicate(new com.ibm.team.foundation.common.URIReference(summary, summary, workItemType, com.ibm.team.repository.common.Location.itemLocation(workItem, repository.getRepositoryURI()).toRelativeUri()),
							text, "", scope, context, null); //$NON-NLS-1$
			for (com.ibm.team.fulltext.common.model.IScoredResult result : found)
				if (com.ibm.team.repository.common.Location.location(result.getResult().getURI()).getItemHandle() instanceof com.ibm.team.workitem.common.model.IWorkItemHandle)
					results.add((com.ibm.team.repository.common.IItemHandle) repository.store().current(com.ibm.team.repository.common.Location.location(result.getResult().getURI()).getItemHandle().getItemId()));
		} catch (com.ibm.team.repository.common.TeamRepositoryException e) {
			// the search failed: no results
		}
		QueryResultsView.show(window, "Related to " + summary, results); //$NON-NLS-1$
	}

	private static void showRelated(IWorkbenchWindow window, IProjectAreaHandle projectArea, String title, String text, com.ibm.team.workitem.common.model.IWorkItem except) {
		java.util.Set<String> words = words(text);
		final java.util.Map<com.ibm.team.repository.common.IItemHandle, Integer> scores = new java.util.HashMap<com.ibm.team.repository.common.IItemHandle, Integer>();
		TeamRepository repository = (TeamRepository) projectArea.getOrigin();
		for (Object o : repository.store().all(com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE)) {
			com.ibm.team.workitem.common.model.IWorkItem candidate = (com.ibm.team.workitem.common.model.IWorkItem) o;
			if (!projectArea.sameItemId(candidate.getProjectArea()) || (except != null && except.sameItemId(candidate)))
				continue;
			java.util.Set<String> shared = words(candidate.getHTMLSummary().getPlainText() + " " + (candidate.getHTMLDescription() == null ? "" : candidate.getHTMLDescription().getPlainText())); //$NON-NLS-1$ //$NON-NLS-2$
			shared.retainAll(words);
			if (!shared.isEmpty())
				scores.put(candidate, shared.size());
		}
		java.util.List<com.ibm.team.repository.common.IItemHandle> results = new java.util.ArrayList<com.ibm.team.repository.common.IItemHandle>(scores.keySet());
		results.sort((a, b) -> scores.get(b) - scores.get(a));
		QueryResultsView.show(window, title, results);
	}

	private static java.util.Set<String> words(String text) {
		java.util.Set<String> words = new java.util.HashSet<String>();
		for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) //$NON-NLS-1$
			if (word.length() >= 3)
				words.add(word);
		return words;
	}

	/** The quick query on a text: shows the work items of the project area that share words with the text. */
	public static void showQueryResults(IWorkbenchWindow window, IProjectAreaHandle projectArea, String text) {
		showRelatedWorkItems(window, projectArea, text, text, ""); //$NON-NLS-1$
	}
}
