/*
 * Turns a query descriptor handle into an editor input for the query editor. It connects and
 * fetches the working copy, and it seeds a new, empty query through a layout factory. It then
 * gathers the queryable attributes, the column attributes, the default view's columns and sort
 * order, and the presentation, and bundles them into a QueryEditorConfiguration. The column
 * attributes are indexed by identifier so that the default columns and sort columns can be matched
 * against them. Any exception is logged and becomes a QueryEditorErrorInput, so the caller gets an
 * input either way.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopyManager;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.internal.expression.EditableSortColumn;
import com.ibm.team.workitem.common.internal.query.QueryCommon;
import com.ibm.team.workitem.common.internal.query.presentations.QueryEditorPresentation;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryType;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IQueryEditorLayoutFactory;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.internal.queries.QueriesManager;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryViewColumn;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumnFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.IEditorInput;

/**
 * Loads a query for the editor.
 */
@SuppressWarnings("restriction")
public class QueryEditorInputFuture extends AbstractItemEditorInputFuture {
	
	/**
	 * Holds the same handle that is passed to the superclass, kept here with its query-specific
	 * type.
	 */
	IQueryDescriptorHandle fQueryDescriptorHandle;
	/**
	 * Option bits built up by setOption and copied into the configuration when
	 * constructEditorInput runs, so options must be set before that call to take effect.
	 */
	private int fOptions;

	
	public QueryEditorInputFuture(final IQueryDescriptorHandle itemHandle) {
		super(itemHandle);
		this.fQueryDescriptorHandle = itemHandle;
		this.fOptions = 0;
	}

	@Override
	protected IEditorInput constructEditorInput(final IProgressMonitor monitor) {
		try {
			// The 600 units are split as 200 for connect, 100 for initializing a new query, and
			// 100 each for attributes, column attributes and presentation; when initialization is
			// skipped its share is never reported, and done() in the finally block closes the
			// task.
			monitor.beginTask(Messages.QueryEditorInputFuture_RESOLVE_QUERY_JOB_NAME, 600);

			// get the query descriptor working copy
			final IQueryDescriptorWorkingCopyManager workingCopyManager = getClientLibrary(IQueryClient.class)
					.getWorkingCopyManager();
			// The working copy is only looked up after connect has run for this handle.
			workingCopyManager.connect(fQueryDescriptorHandle, new SubProgressMonitor(monitor, 200));
			IQueryDescriptorWorkingCopy workingCopy = workingCopyManager.getWorkingCopy(fQueryDescriptorHandle);
			IQueryDescriptor queryDescriptor = workingCopy.getQueryDescriptor();

			if (queryDescriptor.isNewItem()) {
				// Only a new query whose root holds no expressions gets the factory's defaults, so
				// conditions already present in a new query are kept.
				if (workingCopy.getEditableStatement().getRoot().getExpressions().isEmpty()) {
					IQueryEditorLayoutFactory factory = QueryEditorLayoutFactories.getInstance().getFactory(workingCopy.getQueryDescriptor());
					factory.initializeNewQuery(workingCopy, new SubProgressMonitor(monitor, 100));
				}
			}

			
			List<IQueryableAttribute> attributes = findAttributes(queryDescriptor, new SubProgressMonitor(monitor, 100));
			final List<IQueryableAttribute> columnAttributes = findColumnAttributes(queryDescriptor, new SubProgressMonitor(monitor, 100));
			// Only attributes present in this map can show up as default columns or default sort
			// columns.
			final Map<String, IQueryableAttribute> columnsMap = createMap(columnAttributes);
			final List<IQueryableAttribute> defaultColumns = findDefaultColumns(queryDescriptor, columnsMap);
			final List<EditableSortColumn> defaultSortColumns = findDefaultSortColumns(queryDescriptor, columnsMap);
			final QueryEditorPresentation presentation = findPresentation(queryDescriptor, new SubProgressMonitor(monitor, 100));
			final QueryEditorConfiguration configuration = new QueryEditorConfiguration(presentation, attributes, columnAttributes, defaultColumns, defaultSortColumns, fOptions);

			return new QueryEditorInput(workingCopy, configuration);
		} catch (Exception e) {
			Status status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.QueryEditorInputFuture_RESOLVE_QUERY_ERROR, e); //$NON-NLS-1$
			WorkItemIDEUIPlugin.getDefault().log(status);
			return new QueryEditorErrorInput(fQueryDescriptorHandle, status);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Keys each attribute by its identifier; if two attributes share an identifier, the later one
	 * in the list wins.
	 */
	private Map<String, IQueryableAttribute> createMap(List<IQueryableAttribute> attributes) {
		final Map<String, IQueryableAttribute> map = new HashMap<String, IQueryableAttribute>();
		for (IQueryableAttribute attribute : attributes) {
			map.put(attribute.getIdentifier(), attribute);
		}
		return map;
	}

	private QueryEditorPresentation findPresentation(final IQueryDescriptor queryDescriptor, final IProgressMonitor monitor) throws TeamRepositoryException {

		// Resolving the query type first makes an unknown type fail with a TeamRepositoryException
		// before the configuration lookup.
		final IQueryType queryType = getQueryType(queryDescriptor);

		final IQueryClient queryClient = (IQueryClient) ClientUtils.getClientLibrary(queryDescriptor, IQueryClient.class);
		// The client library is cast to QueryCommon to reach findConfiguration, using the
		// descriptor's project area and the resolved type.
		return ((QueryCommon) queryClient).findConfiguration(queryDescriptor.getProjectArea(), queryType, monitor);
	}

	private List<IQueryableAttribute> findAttributes(final IQueryDescriptor queryDescriptor, final IProgressMonitor monitor) throws TeamRepositoryException {
		final IQueryType queryType = getQueryType(queryDescriptor);

		// Stays an empty list when no attribute factory is registered for the query's item type.
		List<IQueryableAttribute> attributes = Collections.emptyList();
		final IQueryableAttributeFactory factory = QueryableAttributes.getFactory(queryType.getQueryItemType());
		if (factory != null) {
			final IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(queryDescriptor, IAuditableClient.class);
			attributes = factory.findAllAttributes(queryDescriptor.getProjectArea(), auditableClient, monitor);
			// Sorts the factory's list in place with the shared attribute comparator.
			Collections.sort(attributes, QueryableAttributes.createComparator());
		}

		return attributes;
	}

	private List<IQueryableAttribute> findColumnAttributes(IQueryDescriptor queryDescriptor, IProgressMonitor monitor) throws TeamRepositoryException {

		ITeamRepository repository = (ITeamRepository) queryDescriptor.getOrigin();
		AttributeColumnFactory factory = AttributeColumnFactory.getInstance(repository, queryDescriptor.getProjectArea(), monitor);
		AttributeColumn[] columns = factory.getColumns();
		// Keeps the attributes in the order the column factory returns its columns.
		ArrayList<IQueryableAttribute> list = new ArrayList<IQueryableAttribute>(columns.length);
		for (AttributeColumn column : columns) {
			list.add(column.getAttribute());
		}
		return list;
	}

	private List<EditableSortColumn> findDefaultSortColumns(IQueryDescriptor queryDescriptor, Map<String, IQueryableAttribute> columnMap) {
		List<EditableSortColumn> defaultSortOrder = new ArrayList<EditableSortColumn>(1);

		// Always show the default view sort order
		ITeamRepository repository = (ITeamRepository) queryDescriptor.getOrigin();
		QueryView view = ClientModel.getQueriesManager().getView(repository, QueriesManager.DEFAULT_VIEW_ID);
		// Sort criteria whose attribute is not a known column are dropped; for example, with
		// criteria [A ascending, B descending] and only B in the map, the result is one column B
		// with DESCENDING.
		for (SortCriteria sc : view.getSortCriteria()) {
			IQueryableAttribute ca = columnMap.get(sc.getAttributeIdentifier());
			if (ca != null) {
				EditableSortColumn column = new EditableSortColumn(ca, sc.isAscending() ? EditableSortColumn.Direction.ASCENDING : EditableSortColumn.Direction.DESCENDING);
				defaultSortOrder.add(column);
			}
		}

		return defaultSortOrder;
	}

	private List<IQueryableAttribute> findDefaultColumns(IQueryDescriptor queryDescriptor, Map<String, IQueryableAttribute> columnMap) {
		List<IQueryableAttribute> defaultColumns = new ArrayList<IQueryableAttribute>();

		ITeamRepository repository = (ITeamRepository) queryDescriptor.getOrigin();
		QueryView view = ClientModel.getQueriesManager().getView(repository, QueriesManager.DEFAULT_VIEW_ID);
		// Keeps the default view's column order and skips identifiers missing from the column map.
		for (QueryViewColumn column : view.getColumns()) {
			IQueryableAttribute ca = columnMap.get(column.getAttributeIdentifier());
			if (ca != null) {
				defaultColumns.add(ca);
			}
		}

		return defaultColumns;
	}

	private IQueryType getQueryType(IQueryDescriptor queryDescriptor) throws TeamRepositoryException {
		IQueryType queryType = QueryTypeRegistry.getQueryType(queryDescriptor.getQueryType());
		// An unregistered query type id is turned into a TeamRepositoryException whose message
		// includes that id.
		if (queryType == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.QueryEditorInputFuture_UNKNOWN_QUERY_TYPE, queryDescriptor.getQueryType(), new Object[0]));
		}
		return queryType;
	}

	@Override
	public String getName() {
		return Messages.QueryEditorInputFuture_LOADING_MESSAGE;
	}

	@Override
	public String getTitle() {
		return Messages.QueryEditorInputFuture_DEFAULT_QUERY_NAME;
	}

	@Override
	protected boolean isEquivalentInputClass(Class<? extends Object> theClass) {
		// Another input class counts as equivalent only when it is this future's own class or
		// QueryEditorInput.
		if (!getClass().equals(theClass) && !QueryEditorInput.class.equals(theClass)) {
			return false;
		}
		return true;
	}
	
	private <T> T getClientLibrary(Class<T> clazz) {
		// The repository comes from the item handle's origin, not from a descriptor, and the
		// result is cast to the requested type without a check.
		return (T) getRepository().getClientLibrary(clazz);
	}

	private ITeamRepository getRepository() {
		return (ITeamRepository) getItemHandle().getOrigin();
	}

	public void setOption(int option) {
		// Options are OR-ed in and never cleared, so repeated calls add up; for example, setting 1
		// and then 4 leaves 5.
		this.fOptions |= option;		
	}
}
