/*
 * Opens queries the way the editor does. A query handle is adapted through QueryEditorInputFactory
 * into a QueryEditorInputFuture, and the QueryEditorInput is then built at once with a null
 * progress monitor. Each test reads the input's configuration and working copy and edits the
 * working copy's EditableStatement. It runs the statement through the query client and compares
 * the work item numbers found, then releases the input. The repository and query client are static
 * fields filled by the class setup. In the sample data the stored query "Open Defects" finds work
 * items 1 and 6.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableSortColumn;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResult;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Without the workbench: a query handle adapts to the editor's input future, which
 * loads the query's working copy and the editor configuration; edits are run the way RunAction runs
 * them, saved and saved as a copy.
 */
public class QueryEditorInputTest {

	private static TeamRepository fRepository;
	private static IQueryClient fQueryClient;

	@BeforeClass
	public static void loadRepository() {
		// The sample file is only a default; a data file given with -D wins.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
		// The query client is the repository's client library for IQueryClient.
		fQueryClient = (IQueryClient) fRepository.getClientLibrary(IQueryClient.class);
	}

	/**
	 * Returns the first stored query descriptor with this name. Calling equals on the given name
	 * means a descriptor with a null name is skipped and does not throw. An AssertionError names
	 * the query if none matches.
	 */
	private static IQueryDescriptor stored(String name) {
		for (IQueryDescriptor query : fRepository.store().<IQueryDescriptor> all(IQueryDescriptor.ITEM_TYPE))
			if (name.equals(query.getName()))
				return query;
		throw new AssertionError(name);
	}

	/**
	 * The factory has to return a future and not a ready input; the future then builds the
	 * QueryEditorInput on the calling thread. The caller releases the input when done.
	 */
	private static QueryEditorInput open(IQueryDescriptorHandle query) {
		Object input = new QueryEditorInputFactory().getAdapter(query, IEditorInput.class);
		assertTrue(input instanceof QueryEditorInputFuture);
		return (QueryEditorInput) ((QueryEditorInputFuture) input).constructEditorInput(new NullProgressMonitor());
	}

	/** The numbers of the work items that the expression finds, as RunAction shows them. */
	private static List<Integer> run(IProjectAreaHandle projectArea, Expression expression) throws Exception {
		// Reads results until hasNext is false and looks up each result's item in the store as its
		// current work item, so the list holds work item numbers in the order the query returns
		// them.
		List<Integer> ids = new ArrayList<Integer>();
		IQueryResult<IResult> results = fQueryClient.getExpressionResults(projectArea, expression);
		while (results.hasNext(null)) {
			IItemHandle item = results.next(null).getItem();
			ids.add(((IWorkItem) fRepository.store().current(item.getItemId())).getId());
		}
		return ids;
	}

	/**
	 * Finds the queryable attribute with this identifier among the configuration's attributes, or
	 * fails with an AssertionError naming it.
	 */
	private static IQueryableAttribute attribute(QueryEditorConfiguration configuration, String identifier) {
		for (IQueryableAttribute attribute : configuration.getAttributes())
			if (attribute.getIdentifier().equals(identifier))
				return attribute;
		throw new AssertionError(identifier);
	}

	/**
	 * Keeps the order of the attributes, so column lists can be compared as ordered lists.
	 */
	private static List<String> identifiers(List<IQueryableAttribute> attributes) {
		List<String> result = new ArrayList<String>();
		for (IQueryableAttribute attribute : attributes)
			result.add(attribute.getIdentifier());
		return result;
	}

	@Test
	public void aStoredQueryOpensAndItsEditedConditionsRun() throws Exception {
		IQueryDescriptor query = stored("Open Defects"); //$NON-NLS-1$
		QueryEditorInput input = open((IQueryDescriptorHandle) query.getItemHandle());
		assertEquals("Open Defects", input.getName()); //$NON-NLS-1$
		QueryEditorConfiguration configuration = input.getConfiguration();
		// the result layout defaults come from the default view, resolved to the project area's attributes
		assertEquals(Arrays.asList(IWorkItem.TYPE_PROPERTY, IWorkItem.ID_PROPERTY, IWorkItem.SUMMARY_PROPERTY, IWorkItem.OWNER_PROPERTY, IWorkItem.STATE_PROPERTY),
				identifiers(configuration.getDefaultColumns()));
		// The first default sort column is ascending.
		assertEquals(EditableSortColumn.Direction.ASCENDING, configuration.getDefaultSortOrder().get(0).getDirection());

		IQueryDescriptorWorkingCopy workingCopy = input.getWorkingCopy();
		EditableStatement statement = workingCopy.getEditableStatement();
		// The unedited statement of the working copy finds work items 1 and 6.
		assertEquals(Arrays.asList(1, 6), run(query.getProjectArea(), statement.createStatement()));
		// A priority = high condition, added to the root of the statement, narrows the result to
		// work item 1.
		EditableAttributeExpression priority = new EditableAttributeExpression(attribute(configuration, IWorkItem.PRIORITY_PROPERTY), AttributeOperation.EQUALS);
		priority.addValue(Identifier.create(ILiteral.class, "priority.high")); //$NON-NLS-1$
		statement.getLogicalRoot().add(priority);
		// The statement belongs to the working copy, so editing it marks the working copy dirty.
		assertTrue(workingCopy.isDirty());
		assertEquals(Arrays.asList(1), run(query.getProjectArea(), statement.createStatement()));
		// removing the condition runs as before; the stored query is unchanged until saved
		priority.remove();
		assertEquals(Arrays.asList(1, 6), run(query.getProjectArea(), statement.createStatement()));
		assertEquals(2, statement.getLogicalRoot().getExpressions().size());
		// Each opened input is released at the end of the test.
		input.release();
	}

	@Test
	public void aNewQueryIsSavedAndSavedAsACopy() throws Exception {
		IQueryDescriptor open = stored("Open Defects"); //$NON-NLS-1$
		// A new, unsaved query with an empty name that reuses the expression of Open Defects.
		IQueryDescriptor query = fQueryClient.createQuery(open.getProjectArea(), QueryTypeRegistry.WORK_ITEM_QUERY_TYPE, "", open.getExpression()); //$NON-NLS-1$
		// The descriptor itself is opened, not a handle taken from it.
		QueryEditorInput input = open(query);
		IQueryDescriptorWorkingCopy workingCopy = input.getWorkingCopy();
		assertTrue(workingCopy.getQueryDescriptor().isNewItem());
		workingCopy.getQueryDescriptor().setName("Open Defects by Type"); //$NON-NLS-1$
		// Setting the five default columns is why the saved query has five columns.
		workingCopy.getEditableStatement().setColumns(input.getConfiguration().getDefaultColumns());
		// Saving clears the dirty flag and makes the descriptor no longer new.
		workingCopy.save(new NullProgressMonitor());
		assertFalse(workingCopy.isDirty());
		assertFalse(workingCopy.getQueryDescriptor().isNewItem());

		IQueryDescriptor saved = stored("Open Defects by Type"); //$NON-NLS-1$
		assertEquals(Arrays.asList(1, 6), run(saved.getProjectArea(), saved.getExpression()));
		assertEquals(5, saved.getExpression().getSelectClause().getColumns().size());

		// saveCopy stores a second query under the new name and returns its handle; the copied
		// descriptor is read back from the store.
		IQueryDescriptorHandle copy = workingCopy.saveCopy("Copy of Open Defects by Type", false, new NullProgressMonitor()); //$NON-NLS-1$
		IQueryDescriptor copied = (IQueryDescriptor) fRepository.store().current(copy.getItemId());
		assertEquals("Copy of Open Defects by Type", copied.getName()); //$NON-NLS-1$
		assertEquals(Arrays.asList(1, 6), run(copied.getProjectArea(), copied.getExpression()));
		// reopening the saved query shows what was saved
		assertEquals(5, open((IQueryDescriptorHandle) saved.getItemHandle()).getWorkingCopy().getEditableStatement().getColumns().size());
		input.release();
	}

	@Test
	public void aDateConditionMatchesTheDayItNames() throws Exception {
		IQueryDescriptor open = stored("Open Defects"); //$NON-NLS-1$
		QueryEditorInput input = open((IQueryDescriptorHandle) open.getItemHandle());
		EditableStatement statement = input.getWorkingCopy().getEditableStatement();
		// The root's list changes as each condition is removed, so the loop runs over a copy to
		// avoid changing a list while iterating it.
		for (Object condition : new ArrayList<Object>(statement.getLogicalRoot().getExpressions()))
			((EditableAttributeExpression) condition).remove();
		EditableAttributeExpression created = new EditableAttributeExpression(attribute(input.getConfiguration(), IWorkItem.CREATION_DATE_PROPERTY), AttributeOperation.EQUALS);
		// the start of the day, as the date control gives it; work items 4 and 5 were created that day
		created.addValue(java.sql.Timestamp.valueOf("2026-01-10 00:00:00")); //$NON-NLS-1$
		statement.getLogicalRoot().add(created);
		assertEquals(Arrays.asList(4, 5), run(open.getProjectArea(), statement.createStatement()));
		input.release();
	}
}
