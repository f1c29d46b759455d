// Stand-in for the team platform's saved query item: a name, its project area and creator, and the query statement.
package team.platform.stubs.internal;
import java.util.Map;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.ParameterVariableContext;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.query.IAssociations;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

public class QueryDescriptor extends Auditable implements IQueryDescriptor {

	public static final String ID = "id"; //$NON-NLS-1$
	public static final String QUERY_TYPE = "queryType"; //$NON-NLS-1$
	/** The query type of work item queries. */
	public static final String WORK_ITEM_QUERY_TYPE = "com.ibm.team.workitem.query.workItem"; //$NON-NLS-1$

	public String getName() {
		return (String) getProperty(NAME_PROPERTY);
	}

	public void setName(String name) {
		setProperty(NAME_PROPERTY, name);
	}

	public String getDescription() {
		return (String) getProperty(DESCRIPTION_PROPERTY);
	}

	public void setDescription(String description) {
		setProperty(DESCRIPTION_PROPERTY, description);
	}

	public String getId() {
		return (String) getProperty(ID);
	}

	public void setId(String id) {
		setProperty(ID, id);
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getProperty(PROJECTAREA_PROPERTY);
	}

	public IContributorHandle getCreator() {
		return (IContributorHandle) getProperty(CREATOR_PROPERTY);
	}

	public String getQueryType() {
		String type = (String) getProperty(QUERY_TYPE);
		return type == null ? WORK_ITEM_QUERY_TYPE : type;
	}

	public Statement getExpression() {
		return (Statement) getProperty(EXPRESSION_PROPERTY);
	}

	public void setExpression(Statement expression) {
		setProperty(EXPRESSION_PROPERTY, expression);
	}

	public IAssociations getAssociations() {
		return new Associations(this);
	}

	/** The conditions of the query's expression whose value is a parameter, by parameter name. */
	public Map<String, VariableAttributeExpression> getParameterVariables() {
		return QueryUtils.getParameterVariables(getExpression());
	}

	public boolean hasParameterVariables() {
		return !getParameterVariables().isEmpty();
	}

	/** Gives each parameter condition the value for the next run (no value: the condition is left out). */
	public void setParameterValues(ParameterVariableContext context) {
		for (VariableAttributeExpression condition : getParameterVariables().values())
			condition.setParameterValue(context.getVariableValue(condition.getVariable().getName()));
	}
}
