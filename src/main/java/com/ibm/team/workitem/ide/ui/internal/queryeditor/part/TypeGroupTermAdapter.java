/*
 * Keeps several attribute expressions of one term in step, so that a group of attributes can be
 * edited as if it were a single expression. Each change to the operator or the values is applied
 * first to this adapter's own state and then to every attribute expression in the wrapped term.
 * Attributes added later get the current operator and values. Expressions in the term that are not
 * attribute expressions are left alone. Parent and statement lookups go to the wrapped term.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TypeGroupTermAdapter extends EditableAttributeExpression {

	private final EditableTerm fTerm;

	public TypeGroupTermAdapter(EditableTerm term) {
		// The term must hold at least one expression, and its first one must be an attribute
		// expression; otherwise this cast or get(0) throws before any field is set.
		super((EditableAttributeExpression)term.getExpressions().get(0));
		
		fTerm = term;
	}

	@Override
	public void addValue(Object value) {
		super.addValue(value);
		
		// Non-attribute members of the term are skipped, here and in the other setters.
		for(EditableExpression expression : fTerm.getExpressions()) {
			if(expression instanceof EditableAttributeExpression) {
				((EditableAttributeExpression)expression).addValue(value);
			}
		}
	}

	@Override
	public void removeValue(Object value) {
		super.removeValue(value);
		
		for(EditableExpression expression : fTerm.getExpressions()) {
			if(expression instanceof EditableAttributeExpression) {
				((EditableAttributeExpression)expression).removeValue(value);
			}
		}
	}

	@Override
	public void setOperator(AttributeOperation operator) {
		super.setOperator(operator);
		
		for(EditableExpression expression : fTerm.getExpressions()) {
			if(expression instanceof EditableAttributeExpression) {
				((EditableAttributeExpression)expression).setOperator(operator);
			}
		}
	}

	@Override
	public void setValues(Collection<Object> values) {
		super.setValues(values);
		
		for(EditableExpression expression : fTerm.getExpressions()) {
			if(expression instanceof EditableAttributeExpression) {
				((EditableAttributeExpression)expression).setValues(values);
			}
		}
	}

	/**
	 * The result has one entry per attribute expression, in term order, so an attribute that
	 * appears twice is listed twice.
	 */
	public List<IQueryableAttribute> getAttributes() {
		ArrayList<IQueryableAttribute> attributes = new ArrayList<IQueryableAttribute>();
		for(EditableExpression expression : fTerm.getExpressions()) {
			if(expression instanceof EditableAttributeExpression) {
				attributes.add(((EditableAttributeExpression)expression).getAttribute());
			}
		}
		
		return attributes;
	}

	public void addAttribute(IQueryableAttribute attribute) {
		// The new expression takes the adapter's current operator and values, so it matches its
		// siblings from the start.
		EditableAttributeExpression expression = new EditableAttributeExpression(attribute, getOperator());
		expression.setValues(getValues());
		
		fTerm.add(expression);
	}

	public void removeAttribute(IQueryableAttribute attribute) {
		// Matches are collected first and removed afterwards, so the term is not changed while its
		// expression list is being iterated.
		List<EditableExpression> toRemove = new ArrayList<EditableExpression>(1);
		for(Iterator<EditableExpression> iterator = fTerm.getExpressions().iterator(); iterator.hasNext();) {
			EditableExpression expression = iterator.next();
			if(expression instanceof EditableAttributeExpression) {
				// Attributes are matched by identifier rather than by object identity, and every
				// expression with that identifier is removed, not just the first.
				if(((EditableAttributeExpression)expression).getAttribute().getIdentifier().equals(attribute.getIdentifier())) {
					toRemove.add(expression);
				}
			}
		}
		
		for(EditableExpression expression : toRemove) {
			fTerm.remove(expression);
		}
	}

	public EditableTerm getTerm() {
		return fTerm;
	}

	public EditableStatement getStatement() {
		return fTerm.getStatement();
	}

	@Override
	public EditableTerm getParent() {
		return fTerm.getParent();
	}

}
