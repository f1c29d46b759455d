/*
 * Supplies a default query editor layout: three fixed pages from the QueryEditorPages singleton,
 * parts built by identifier through the QueryEditorParts singleton, and no extra setup for new
 * queries. Subclasses override only what differs.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;

/**
 * Provide a default behavior for the query editor layout factory.
 */
public abstract class AbstractQueryEditorLayoutFactory implements IQueryEditorLayoutFactory {

	@Override
	public List<IEditorPart> createPages() {
		// Pages are added in a fixed order: conditions, details, then result layout.
		List<IEditorPart> pages= new ArrayList<IEditorPart>(3);
		pages.add(QueryEditorPages.getInstance().createPage(QueryEditorPages.CONDITIONS));
		pages.add(QueryEditorPages.getInstance().createPage(QueryEditorPages.DETAILS));
		pages.add(QueryEditorPages.getInstance().createPage(QueryEditorPages.RESULT_LAYOUT));
		return pages;
	}

	@Override
	public TeamFormPart createPart(String partId) {
		return QueryEditorParts.getInstance().createPart(partId);
	}
	
	/**
	 * Does nothing by default, so a new query's working copy is left as it was given unless a
	 * subclass overrides this.
	 */
	@Override
	public void initializeNewQuery(IQueryDescriptorWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
	}
}
