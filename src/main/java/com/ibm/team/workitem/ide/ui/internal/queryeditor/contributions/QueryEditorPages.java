/*
 * Holds the query editor page identifiers and builds page instances from them through a FactoryMap
 * that links each identifier to its page class. The single instance is created eagerly with the
 * class, and its private constructor fills the map once, so the set of pages stays fixed after
 * loading. The static getLayoutFactory picks the layout factory for an editor input from its query
 * descriptor.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.workitem.common.internal.util.FactoryMap;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryConditionsPage;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryDetailsPage;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorInput;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorLayoutFactories;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryResultLayoutPage;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Creates query editor pages by identifier.
 */
public class QueryEditorPages {

	private static final QueryEditorPages fgInstance= new QueryEditorPages();
	
	public static QueryEditorPages getInstance() {
		return fgInstance;
	}
	
	public static final String CONDITIONS = "com.ibm.team.workitem.query.editor.page.conditions"; //$NON-NLS-1$
	public static final String DETAILS = "com.ibm.team.workitem.query.editor.page.details"; //$NON-NLS-1$
	public static final String RESULT_LAYOUT = "com.ibm.team.workitem.query.editor.page.resultLayout"; //$NON-NLS-1$
	
	/**
	 * Shared spacing values for page layouts, each set to 10.
	 */
	public static final int HORIZONTAL_GAP = 10;
	public static final int VERTICAL_GAP = 10;
	public static final int MARGIN_HEIGHT = 10;
	public static final int MARGIN_WIDTH = 10;
	
	private FactoryMap<TeamFormPage> fPages;
	
	private QueryEditorPages() {
		fPages = new FactoryMap<TeamFormPage>();
		fPages.put(CONDITIONS, QueryConditionsPage.class);	
		fPages.put(DETAILS, QueryDetailsPage.class);
		fPages.put(RESULT_LAYOUT, QueryResultLayoutPage.class);
	}
	
	public IEditorPart createPage(String id) {
		// The map's result is cast to IEditorPart, so each registered page class must produce an
		// editor part.
		return (IEditorPart)fPages.create(id);
	}
		
	/**
	 * Helper method to obtain consistent layout factory object for the query editor input
	 * 
	 * @param input An editor input from an IQueryDescriptor
	 * @return a query editor layout factory
	 */
	public static IQueryEditorLayoutFactory getLayoutFactory(IEditorInput input) {
		// Only a QueryEditorInput carries the working copy whose descriptor selects the factory;
		// any other input, or null, gives null.
		if (input instanceof QueryEditorInput) {
			final QueryEditorInput queryEditorInput = (QueryEditorInput)input;
			final IQueryDescriptor descriptor = queryEditorInput.getWorkingCopy().getQueryDescriptor();
			return QueryEditorLayoutFactories.getInstance().getFactory(descriptor);
		}
		return null;
	}
}
