// Stand-in for the team platform's saved query item: a name, its project area and creator, and the query statement.
package team.platform.stubs.internal;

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
}
