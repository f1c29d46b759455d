// Stand-in for the team platform's query utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.query.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

public class QueryUtils {

	/** The conditions of the expression whose value is a parameter, by parameter name, in the order they appear. */
	public static Map<String, VariableAttributeExpression> getParameterVariables(Expression expression) {
		Map<String, VariableAttributeExpression> result = new LinkedHashMap<String, VariableAttributeExpression>();
		collectParameterVariables(expression, result);
		return result;
	}

	private static void collectParameterVariables(Expression expression, Map<String, VariableAttributeExpression> result) {
		if (expression instanceof Statement) {
			collectParameterVariables(((Statement) expression).getConditions(), result);
		} else if (expression instanceof Term) {
			for (Expression child : ((Term) expression).getExpressions())
				collectParameterVariables(child, result);
		} else if (expression instanceof VariableAttributeExpression && ((VariableAttributeExpression) expression).getVariable().isParameter()) {
			VariableAttributeExpression condition = (VariableAttributeExpression) expression;
			result.put(condition.getVariable().getName(), condition);
		}
	}

	/** Results can be sorted by attributes of one value; not by lists, long texts or synthetic attributes. */
	public static boolean isSortable(IQueryableAttribute attribute) {
		String type = attribute.getAttributeType();
		return !attribute.isSynthetic() && !AttributeTypes.isListAttributeType(type) && !"html".equals(type) && !"wiki".equals(type) //$NON-NLS-1$ //$NON-NLS-2$
				&& !"tags".equals(type); //$NON-NLS-1$
	}

	/**
	 * An internal term that limits a new query to the items of the project area: the attribute named
	 * by the last segment of the scope id (e.g. com.ibm.team.workitem.workItemType: the work item
	 * type) is one of the project area's work item types.
	 */
	public static EditableTerm createScopeTerm(IAuditableClient auditableClient, IProjectAreaHandle projectArea, String scopeAttribute, IProgressMonitor monitor) throws TeamRepositoryException {
		String identifier = scopeAttribute.substring(scopeAttribute.lastIndexOf('.') + 1);
		IQueryableAttribute attribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(projectArea, identifier, auditableClient, monitor);
		EditableTerm scope = new EditableTerm(Term.Operator.AND, true);
		if (attribute != null) {
			IWorkItemCommon workItemCommon = (IWorkItemCommon) auditableClient.getTeamRepository().getClientLibrary(IWorkItemCommon.class);
			List<Object> types = new ArrayList<Object>();
			for (IWorkItemType type : workItemCommon.findWorkItemTypes(projectArea, monitor))
				types.add(type.getIdentifier());
			EditableAttributeExpression condition = new EditableAttributeExpression(attribute, AttributeOperation.EQUALS);
			condition.setValues(types);
			scope.add(condition);
		}
		return scope;
	}
}
