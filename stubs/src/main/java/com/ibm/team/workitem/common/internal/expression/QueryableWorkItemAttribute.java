// Stand-in for the team platform's queryable work item attribute (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.AttributeTypes;

public class QueryableWorkItemAttribute implements com.ibm.team.workitem.common.expression.IQueryableAttribute {

	// Stand-in: a work item attribute (its definition, when known) as a query condition's attribute.
	private final String fIdentifier;
	private final com.ibm.team.workitem.common.model.IAttribute fAttribute;

	public QueryableWorkItemAttribute(String identifier) {
		fIdentifier = identifier;
		fAttribute = null;
	}

	public QueryableWorkItemAttribute(com.ibm.team.workitem.common.model.IAttribute attribute) {
		fIdentifier = attribute.getIdentifier();
		fAttribute = attribute;
	}

	public String getIdentifier() {
		return fIdentifier;
	}

	public String getDisplayName() {
		return fAttribute != null ? fAttribute.getDisplayName() : fIdentifier;
	}

	// The type and kind of an attribute that exists only for queries (e.g. "all", the full text).
	private String fSyntheticType;
	private boolean fSynthetic;

	/** An attribute that exists only for queries. */
	public QueryableWorkItemAttribute(String identifier, String attributeType) {
		this(identifier);
		fSyntheticType = attributeType;
		fSynthetic = true;
	}

	/** The work item attribute's definition, or null for a synthetic or unknown attribute. */
	public com.ibm.team.workitem.common.model.IAttribute getAttribute() {
		return fAttribute;
	}

	public String getAttributeType() {
		if (fAttribute != null)
			return fAttribute.getAttributeType();
		return fSyntheticType != null ? fSyntheticType : "string"; //$NON-NLS-1$
	}

	private static final List<String> TEXT_TYPES = Arrays.asList("string", "smallString", "mediumString", "html", "smallHtml", "mediumHtml", "wiki", "tags"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	private static final List<String> ITEM_TYPES = Arrays.asList("contributor", "category", "deliverable", "interval", "iteration", "tags", "item", "workItem", "teamArea", "processArea"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	/** Text is searched (contains first), anything else compared (is, is not). */
	public List<AttributeOperation> getOperators() {
		if (TEXT_TYPES.contains(getAttributeType()))
			return new ArrayList<AttributeOperation>(Arrays.asList(AttributeOperation.MATCHES, AttributeOperation.NOT_MATCHES, AttributeOperation.EQUALS, AttributeOperation.NOT_EQUALS));
		return new ArrayList<AttributeOperation>(Arrays.asList(AttributeOperation.EQUALS, AttributeOperation.NOT_EQUALS));
	}

	public List<IQueryableAttribute> getChildAttributes() {
		return Collections.emptyList();
	}

	public IQueryableAttribute getParent() {
		return null;
	}

	public List<IAttributeVariable<?>> getVariables() {
		return Collections.emptyList();
	}

	/** Attributes that refer to items (users, categories, releases...) or lists of them can be unset; null stands for that. */
	public boolean hasNullValue() {
		String type = getAttributeType();
		return ITEM_TYPES.contains(type) || AttributeTypes.isListAttributeType(type);
	}

	/** The item that stands for "unset" where the attribute has one (the root category, the null contributor), else null. */
	public Object getNullValue() {
		try {
			Object nullValue = fAttribute == null ? null : fAttribute.getNullValue(null, null);
			return nullValue instanceof com.ibm.team.repository.common.IItem ? nullValue : null;
		} catch (com.ibm.team.repository.common.TeamRepositoryException e) {
			return null;
		}
	}

	public boolean hasValueSet() {
		return false;
	}

	public boolean isArchived() {
		return false;
	}

	public boolean isStateExtension() {
		return false;
	}

	public boolean isSynthetic() {
		return fSynthetic;
	}

	/** Whether the attribute holds times that lie in the past (read-only times such as the creation date). */
	public static boolean isPastDateAttribute(IQueryableAttribute attribute) {
		return attribute instanceof QueryableWorkItemAttribute && ((QueryableWorkItemAttribute) attribute).fAttribute != null
				&& ((QueryableWorkItemAttribute) attribute).fAttribute.isReadOnly();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof QueryableWorkItemAttribute && fIdentifier.equals(((QueryableWorkItemAttribute) obj).fIdentifier);
	}

	@Override
	public int hashCode() {
		return fIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return fIdentifier;
	}
}
