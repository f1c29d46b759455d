// Stand-in for the team platform's process template check visitor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query.util;

public class ProcessTemplateCheckVisitor {

	/*
	 * Stand-in: checks that a query can be part of a process specification. Its conditions must not
	 * name items of one repository (users, categories, iterations, work items...), because other
	 * project areas do not have them; each such value is a violation.
	 */
	private final com.ibm.team.workitem.common.expression.variables.IEvaluationContext fContext;
	private final java.util.List<String> fViolations = new java.util.ArrayList<String>();

	public ProcessTemplateCheckVisitor(com.ibm.team.workitem.common.expression.variables.IEvaluationContext context) {
		fContext = context;
	}

	public com.ibm.team.workitem.common.expression.variables.IEvaluationContext getContext() {
		return fContext;
	}

	public void visit(com.ibm.team.workitem.common.expression.Expression expression) {
		if (expression instanceof com.ibm.team.workitem.common.expression.Statement) {
			visit(((com.ibm.team.workitem.common.expression.Statement) expression).getConditions());
		} else if (expression instanceof com.ibm.team.workitem.common.expression.Term) {
			for (com.ibm.team.workitem.common.expression.Expression e : ((com.ibm.team.workitem.common.expression.Term) expression).getExpressions())
				visit(e);
		} else if (expression instanceof com.ibm.team.workitem.common.expression.AttributeExpression) {
			com.ibm.team.workitem.common.expression.AttributeExpression condition = (com.ibm.team.workitem.common.expression.AttributeExpression) expression;
			Object value = condition.getValue();
			java.util.Collection<?> values = value instanceof java.util.Collection ? (java.util.Collection<?>) value : java.util.Collections.singletonList(value);
			for (Object v : values)
				if (v instanceof com.ibm.team.repository.common.IItemHandle)
					fViolations.add("The condition on '" + condition.getAttribute().getIdentifier() + "' names an item of one repository."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** One text per violation found. */
	public java.util.List<String> getTemplateViolations() {
		return fViolations;
	}

	/** OK without violations; else a warning holding one status per violation. */
	public org.eclipse.core.runtime.IStatus getViolationStatus() {
		if (fViolations.isEmpty())
			return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.OK, "com.ibm.team.workitem.common", "The query is valid in a process specification."); //$NON-NLS-1$ //$NON-NLS-2$
		org.eclipse.core.runtime.MultiStatus status = new org.eclipse.core.runtime.MultiStatus("com.ibm.team.workitem.common", 0, //$NON-NLS-1$
				"The query names items that other project areas do not have.", null); //$NON-NLS-1$
		for (String violation : fViolations)
			status.add(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.WARNING, "com.ibm.team.workitem.common", violation)); //$NON-NLS-1$
		return status;
	}
}
