/*
 * Maps query editor part identifiers to part classes and builds parts on request. The eagerly
 * created singleton registers six parts in its private constructor: name, conditions, details,
 * sharing, columns and sorting. AbstractQueryEditorLayoutFactory.createPart delegates here, so the
 * default layout's parts come from this map.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.internal.util.FactoryMap;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ColumnsPart;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ConditionsPart;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.DetailsPart;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.NamePart;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.SharingPart;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.SortingPart;

/**
 * Creates query editor parts by identifier.
 */
public class QueryEditorParts {
	
	/**
	 * These part identifiers differ from the page identifiers in QueryEditorPages, even where the
	 * short names match, as with CONDITIONS and DETAILS.
	 */
	public static final String NAME = "com.ibm.team.query.part.name"; //$NON-NLS-1$
	public static final String CONDITIONS = "com.ibm.team.query.part.conditions"; //$NON-NLS-1$
	public static final String DETAILS = "com.ibm.team.query.part.details"; //$NON-NLS-1$
	public static final String SHARING = "com.ibm.team.query.part.sharing"; //$NON-NLS-1$
	public static final String COLUMNS = "com.ibm.team.query.part.columns"; //$NON-NLS-1$
	public static final String SORTING = "com.ibm.team.query.part.sorting"; //$NON-NLS-1$
	
	private static QueryEditorParts fgInstance = new QueryEditorParts();

	public static QueryEditorParts getInstance() {
		return fgInstance;
	}
	
	private FactoryMap<TeamFormPart> fParts;

	private QueryEditorParts() {
		fParts = new FactoryMap<TeamFormPart>();
		fParts.put(NAME, NamePart.class);
		fParts.put(CONDITIONS, ConditionsPart.class);
		fParts.put(DETAILS, DetailsPart.class);
		fParts.put(SHARING, SharingPart.class);
		fParts.put(COLUMNS, ColumnsPart.class);
		fParts.put(SORTING, SortingPart.class);
	}
	
	public TeamFormPart createPart(String id) {
		// The FactoryMap result is cast to TeamFormPart, so each registered class must produce
		// one.
		return (TeamFormPart) fParts.create(id);
	}
}
