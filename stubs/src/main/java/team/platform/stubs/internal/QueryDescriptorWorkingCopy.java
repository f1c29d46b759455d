// Stand-in for the team platform's query working copy: a copy of a saved (or new) query whose name, sharing, conditions, columns and sort order are edited and then saved.
package team.platform.stubs.internal;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IWorkingCopyListener;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.ExpressionChangeEvent;
import com.ibm.team.workitem.common.expression.IExpressionListener;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.StatementChangeEvent;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableSortColumn;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;

public class QueryDescriptorWorkingCopy implements IQueryDescriptorWorkingCopy {

	/** The query as edited: each property change is reported; its expression is the edited statement. */
	static class EditedQuery extends QueryDescriptor {
		private QueryDescriptorWorkingCopy fOwner;
		private boolean fNew;

		@Override
		public void setProperty(String name, Object value) {
			if (fOwner != null && java.util.Objects.equals(getProperty(name), value))
				return; // the value it has (e.g. written back by a text field's modify listener) is no change
			super.setProperty(name, value);
			if (fOwner != null)
				fOwner.changed(new WorkingCopyChangeEvent(fOwner, WorkingCopyChangeEvent.EventType.QUERY_ATTRIBUTE_CHANGED, name));
		}

		@Override
		public Statement getExpression() {
			return fOwner != null ? fOwner.fStatement.createStatement() : super.getExpression();
		}

		@Override
		public boolean isNewItem() {
			return fOwner != null ? fNew : super.isNewItem();
		}

		@Override
		public boolean isWorkingCopy() {
			return true;
		}
	}

	private final TeamRepository fRepository;
	private final EditedQuery fDescriptor;
	private final EditableStatement fStatement;
	private final List<IWorkingCopyListener> fListeners = new CopyOnWriteArrayList<IWorkingCopyListener>();
	private boolean fDirty;

	private final IExpressionListener fExpressionListener = new IExpressionListener() {
		public void expressionChanged(ExpressionChangeEvent event) {
			changed(new WorkingCopyChangeEvent(QueryDescriptorWorkingCopy.this, event));
		}

		public void statementChanged(StatementChangeEvent event) {
			changed(new WorkingCopyChangeEvent(QueryDescriptorWorkingCopy.this, event));
		}
	};

	private final Consumer<Auditable> fStoreListener = new Consumer<Auditable>() {
		public void accept(Auditable item) {
			if (item.sameItemId(fDescriptor) && !fDescriptor.isNewItem() && fRepository.store().current(item.getItemId()) == null)
				fire(new WorkingCopyChangeEvent(QueryDescriptorWorkingCopy.this, WorkingCopyChangeEvent.EventType.QUERY_DELETED, "")); //$NON-NLS-1$
		}
	};

	QueryDescriptorWorkingCopy(TeamRepository repository, QueryDescriptor base, IProgressMonitor monitor) throws TeamRepositoryException {
		fRepository = repository;
		EditedQuery descriptor = new EditedQuery();
		descriptor.initHandle(base.getItemType(), base.getItemId(), base.getStateId(), repository);
		for (Map.Entry<String, Object> e : base.getProperties().entrySet())
			descriptor.getProperties().put(e.getKey(), e.getValue() instanceof List ? new ArrayList<Object>((List<?>) e.getValue()) : e.getValue());
		descriptor.fNew = base.isNewItem();
		IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
		Map<String, IQueryableAttribute> attributes = new HashMap<String, IQueryableAttribute>();
		for (IQueryableAttribute attribute : QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAllAttributes(base.getProjectArea(), auditableClient, monitor))
			attributes.put(attribute.getIdentifier(), attribute);
		fStatement = editable(base.getExpression(), attributes);
		fDescriptor = descriptor;
		descriptor.fOwner = this;
		fStatement.addListener(fExpressionListener);
		repository.store().addListener(fStoreListener);
	}

	void dispose() {
		fStatement.removeListener(fExpressionListener);
		fRepository.store().removeListener(fStoreListener);
	}

	public IQueryDescriptor getQueryDescriptor() {
		return fDescriptor;
	}

	public EditableStatement getEditableStatement() {
		return fStatement;
	}

	public void addListener(IWorkingCopyListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IWorkingCopyListener listener) {
		fListeners.remove(listener);
	}

	public boolean isDirty() {
		return fDirty;
	}

	private void changed(WorkingCopyChangeEvent event) {
		fDirty = true;
		fire(event);
	}

	private void fire(WorkingCopyChangeEvent event) {
		for (IWorkingCopyListener listener : fListeners)
			listener.workingCopyChanged(event);
	}

	/** Stores the query; refused when it was saved elsewhere since this working copy was made. */
	public void save(IProgressMonitor monitor) throws TeamRepositoryException {
		Auditable query;
		if (fDescriptor.isNewItem()) {
			query = (Auditable) IQueryDescriptor.ITEM_TYPE.createItem(fRepository);
			query.initHandle(IQueryDescriptor.ITEM_TYPE, fDescriptor.getItemId(), null, fRepository);
		} else {
			Auditable state = fRepository.store().state(fDescriptor.getItemId(), fDescriptor.getStateId());
			query = (Auditable) (state != null ? state : fRepository.store().fetch(fDescriptor)).getWorkingCopy();
		}
		for (Map.Entry<String, Object> e : fDescriptor.getProperties().entrySet())
			query.setProperty(e.getKey(), e.getValue());
		query.setProperty(IQueryDescriptor.EXPRESSION_PROPERTY, fStatement.createStatement());
		Auditable stored = fRepository.store().save(query);
		fDescriptor.initHandle(stored.getItemType(), stored.getItemId(), stored.getStateId(), fRepository);
		fDescriptor.fNew = false;
		fDirty = false;
		fire(new WorkingCopyChangeEvent(this, WorkingCopyChangeEvent.EventType.QUERY_SAVED, "")); //$NON-NLS-1$
	}

	/** Stores a new query with the name, this one's description, conditions, columns and sort order, created by the current user. */
	public IQueryDescriptorHandle saveCopy(String name, boolean copyAssociations, IProgressMonitor monitor) throws TeamRepositoryException {
		QueryClient client = (QueryClient) fRepository.getClientLibrary(com.ibm.team.workitem.client.IQueryClient.class);
		IQueryDescriptor copy = client.createQuery(fDescriptor.getProjectArea(), fDescriptor.getQueryType(), name, fStatement.createStatement());
		copy.setDescription(fDescriptor.getDescription());
		if (copyAssociations)
			((Auditable) copy).setProperty(IQueryDescriptor.ASSOCIATIONS_PROPERTY, fDescriptor.getProperty(IQueryDescriptor.ASSOCIATIONS_PROPERTY));
		return (IQueryDescriptorHandle) fRepository.store().save((Auditable) copy).getItemHandle();
	}

	/** The editable form of a saved statement; attributes are taken from the project area's attributes by identifier. */
	static EditableStatement editable(Statement statement, Map<String, IQueryableAttribute> attributes) {
		Expression conditions = statement == null ? null : statement.getConditions();
		EditableTerm root;
		if (conditions instanceof Term) {
			root = editable((Term) conditions, attributes);
		} else {
			root = new EditableTerm(Term.Operator.AND);
			if (conditions != null)
				root.add(editable(conditions, attributes));
		}
		EditableStatement result = new EditableStatement(root);
		if (statement != null && statement.getSelectClause() != null) {
			List<IQueryableAttribute> columns = new ArrayList<IQueryableAttribute>();
			for (String id : statement.getSelectClause().getColumns())
				if (attributes.containsKey(id))
					columns.add(attributes.get(id));
			result.setColumns(columns);
			List<EditableSortColumn> sortColumns = new ArrayList<EditableSortColumn>();
			for (SortCriteria criteria : statement.getSelectClause().getSortCriteria())
				if (attributes.containsKey(criteria.getAttributeIdentifier()))
					sortColumns.add(new EditableSortColumn(attributes.get(criteria.getAttributeIdentifier()),
							criteria.isAscending() ? EditableSortColumn.Direction.ASCENDING : EditableSortColumn.Direction.DESCENDING));
			result.setSortColumns(sortColumns);
		}
		return result;
	}

	private static EditableTerm editable(Term term, Map<String, IQueryableAttribute> attributes) {
		EditableTerm result = new EditableTerm(term.getOperator(), term.isInternal());
		for (Expression child : term.getExpressions())
			result.add(editable(child, attributes));
		return result;
	}

	private static EditableExpression editable(Expression expression, Map<String, IQueryableAttribute> attributes) {
		if (expression instanceof Term)
			return editable((Term) expression, attributes);
		AttributeExpression condition = (AttributeExpression) expression;
		IQueryableAttribute attribute = attributes.containsKey(condition.getAttribute().getIdentifier()) ? attributes.get(condition.getAttribute().getIdentifier()) : condition.getAttribute();
		EditableAttributeExpression result = new EditableAttributeExpression(attribute, condition.getOperation());
		List<Object> values = new ArrayList<Object>();
		if (condition instanceof VariableAttributeExpression) {
			values.add(((VariableAttributeExpression) condition).getVariable());
		} else if (condition.getValue() instanceof Collection) {
			values.addAll((Collection<?>) condition.getValue());
		} else if (condition.getValue() != null || !(condition.getOperation().equals(AttributeOperation.EXISTS)
				|| condition.getOperation().equals(AttributeOperation.LINK_EXISTS) || condition.getOperation().equals(AttributeOperation.LINK_NOT_EXISTS))) {
			values.add(condition.getValue());
		}
		result.setValues(values);
		return result;
	}
}
