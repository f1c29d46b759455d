// Stand-in for the team platform's queryable attribute (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import java.util.List;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;

public interface IQueryableAttribute {

	/** The identifier of the work item attribute (IAttribute.getIdentifier()) this queryable attribute stands for. */
	String getIdentifier();

	/** The name of the attribute as shown to users. */
	String getDisplayName();

	/** The attribute type id (AttributeTypes), e.g. "string", "contributor", "timestamp". */
	String getAttributeType();

	/** The operators a condition on the attribute can use; the first is the default. */
	List<AttributeOperation> getOperators();

	/** The attributes of the attribute's values that can be queried (e.g. of an approval), or an empty list. */
	List<IQueryableAttribute> getChildAttributes();

	/** The attribute whose values have this attribute, or null for a top-level attribute. */
	IQueryableAttribute getParent();

	/** The variables a condition on the attribute offers as values (e.g. the current user). */
	List<IAttributeVariable<?>> getVariables();

	/** Whether a condition can ask for the attribute not to be set; the value standing for that is getNullValue(). */
	boolean hasNullValue();

	Object getNullValue();

	/** Whether the values are given by a value set provider. */
	boolean hasValueSet();

	boolean isArchived();

	/** Whether the attribute is a state extension (a custom attribute of a workflow state). */
	boolean isStateExtension();

	/** Whether the attribute exists only for queries (e.g. "all", the full text). */
	boolean isSynthetic();
}
