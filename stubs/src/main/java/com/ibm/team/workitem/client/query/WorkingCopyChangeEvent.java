// Stand-in for the team platform's working copy change event (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.query;

import com.ibm.team.workitem.common.expression.ExpressionChangeEvent;
import com.ibm.team.workitem.common.expression.StatementChangeEvent;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

public class WorkingCopyChangeEvent {

	// Stand-in: a change of a query working copy: of a query attribute (by property name), of its expression, a save or a delete.
	public enum EventType {
		EXPRESSION_CHANGED, QUERY_ATTRIBUTE_CHANGED, QUERY_SAVED, QUERY_DELETED
	}

	private final IQueryDescriptorWorkingCopy fWorkingCopy;
	private final EventType fType;
	private final String fAttribute;
	private final ExpressionChangeEvent fExpressionEvent;
	private final StatementChangeEvent fStatementEvent;

	/** @param attribute the changed property (IQueryDescriptor.*_PROPERTY); "" for a save or delete */
	public WorkingCopyChangeEvent(IQueryDescriptorWorkingCopy workingCopy, EventType type, String attribute) {
		this(workingCopy, type, attribute, null, null);
	}

	public WorkingCopyChangeEvent(IQueryDescriptorWorkingCopy workingCopy, ExpressionChangeEvent event) {
		this(workingCopy, EventType.EXPRESSION_CHANGED, IQueryDescriptor.EXPRESSION_PROPERTY, event, null);
	}

	public WorkingCopyChangeEvent(IQueryDescriptorWorkingCopy workingCopy, StatementChangeEvent event) {
		this(workingCopy, EventType.EXPRESSION_CHANGED, IQueryDescriptor.EXPRESSION_PROPERTY, null, event);
	}

	private WorkingCopyChangeEvent(IQueryDescriptorWorkingCopy workingCopy, EventType type, String attribute, ExpressionChangeEvent expressionEvent, StatementChangeEvent statementEvent) {
		fWorkingCopy = workingCopy;
		fType = type;
		fAttribute = attribute == null ? "" : attribute; //$NON-NLS-1$
		fExpressionEvent = expressionEvent;
		fStatementEvent = statementEvent;
	}

	public IQueryDescriptorWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	public EventType getType() {
		return fType;
	}

	public String getAttribute() {
		return fAttribute;
	}

	/** Whether this reports a change of the given term or condition itself. */
	public boolean affects(EditableExpression expression) {
		return fExpressionEvent != null && fExpressionEvent.getSource() == expression;
	}

	/** Whether this reports a change of the columns or sort order of the statement. */
	public boolean affects(EditableStatement statement) {
		return fStatementEvent != null && fStatementEvent.getSource() == statement;
	}

	/** The kind of expression change, or null when this is not one. */
	public ExpressionChangeEvent.Type getExpressionChangeEventType() {
		return fExpressionEvent == null ? null : fExpressionEvent.getType();
	}

	/** The condition added to or removed from a term, or null. */
	public EditableExpression getCondition() {
		return fExpressionEvent == null ? null : fExpressionEvent.getExpression();
	}

	public StatementChangeEvent getStatementChangeEvent() {
		return fStatementEvent;
	}
}
