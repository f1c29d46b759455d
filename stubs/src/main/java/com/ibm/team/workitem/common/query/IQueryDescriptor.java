// Stand-in for the team platform's query descriptor (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.expression.Statement;

public interface IQueryDescriptor extends com.ibm.team.repository.common.IAuditable, com.ibm.team.workitem.common.query.IQueryDescriptorHandle {

	IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("QueryDescriptor", "com.ibm.team.workitem", team.platform.stubs.internal.Handles.QueryDescriptor::new, team.platform.stubs.internal.QueryDescriptor::new).maxSize("name", 250).maxSize("description", 4000); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$
	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$
	String EXPRESSION_PROPERTY = "expression"; //$NON-NLS-1$
	String PROJECTAREA_PROPERTY = "projectArea"; //$NON-NLS-1$
	String CREATOR_PROPERTY = "creator"; //$NON-NLS-1$
	String ASSOCIATIONS_PROPERTY = "associations"; //$NON-NLS-1$

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	/** The query's own id (e.g. of a predefined query), or null. */
	String getId();

	void setId(String id);

	IProjectAreaHandle getProjectArea();

	IContributorHandle getCreator();

	/** The id of the query type (QueryTypeRegistry), e.g. the work item query type. */
	String getQueryType();

	Statement getExpression();

	void setExpression(Statement expression);

	/** With whom the query is shared. */
	IAssociations getAssociations();

	/** The conditions on parameters, by parameter name. */
	java.util.Map<String, com.ibm.team.workitem.common.expression.VariableAttributeExpression> getParameterVariables();

	boolean hasParameterVariables();

	/** The values of the parameters for the next run. */
	void setParameterValues(com.ibm.team.workitem.common.expression.variables.ParameterVariableContext context);
}
