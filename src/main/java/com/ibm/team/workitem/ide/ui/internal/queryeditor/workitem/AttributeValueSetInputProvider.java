/*
 * Builds the array of values that a query condition on one attribute can choose from. It fetches
 * the value set through the work item client's auditable common. The source is the concrete work
 * item attribute when the queryable attribute wraps one, and the attribute's type otherwise. It
 * then appends any required values that are missing from that set, so values that are already
 * selected still appear.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class AttributeValueSetInputProvider implements IInputProvider {

	private IQueryableAttribute fAttribute;

	public AttributeValueSetInputProvider(IQueryableAttribute attribute) {
		fAttribute = attribute;
	}
	
	public Object createInput(IProjectAreaHandle projectArea, Collection<Object> requiredValues, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
		IAuditableCommon auditableClient = workItemClient.getAuditableCommon();
		// The type is resolved up front, but it is used only when the queryable attribute does not
		// wrap an IAttribute.
		AttributeType type = AttributeTypes.getAttributeType(fAttribute.getAttributeType());
		try {
			monitor.beginTask(Messages.AttributeValueSetInputProvider_RETRIEVING_VALUES_JOB_MESSAGE, 100);
			
			IAttribute attribute = null;
			if (fAttribute instanceof QueryableWorkItemAttribute) {
				attribute = ((QueryableWorkItemAttribute) fAttribute).getAttribute();
			}
			
			// When fAttribute is not a QueryableWorkItemAttribute, attribute stays null and that
			// null is passed on to the type's value set.
			Object[] values = null;
			if (attribute != null) {
				values = attribute.getValueSet(auditableClient, null, true, monitor);
			} else {
				values = type.getValueSet(auditableClient, null, attribute, true, monitor);
			}
			
			// A null value set becomes an empty array, so callers always get an array.
			if (values == null) {
				return new Object[0];
			}

			// With no required values, the fetched array is returned unchanged.
			if (requiredValues.isEmpty()) {
				return values;
			}
			
			ArrayList<Object> valueSet = new ArrayList<Object>(Arrays.asList(values));
			// Membership is checked against a separate set while new values are appended to the
			// list, which keeps the fetched order first. For example, fetched [A, B] with required
			// [B, C] gives [A, B, C].
			ItemHandleAwareHashSet<Object> set = new ItemHandleAwareHashSet<Object>(valueSet);
			for (Object value : filterParameterVariables(requiredValues)) {
				if (!set.contains(value)) {
					valueSet.add(value);
				}
			}
			
			return valueSet.toArray();
			
		} finally {
			// done() runs on every exit, including both early returns.
			monitor.done();
		}
	}
	
	/**
	 * Returns a copy of the values without the attribute variables whose isParameter() is true.
	 * Other variables and plain values stay, and the caller's collection is not modified.
	 */
	private Collection<Object> filterParameterVariables(Collection<Object> values) {
		List<Object> result = new ArrayList<Object>(values);
		Iterator<Object> it = result.iterator();
		while (it.hasNext()) {
			Object cur = it.next();
			if (cur instanceof IAttributeVariable) {
				if (((IAttributeVariable) cur).isParameter()) {
					it.remove();
				}
			}
		}
		
		return result;
	}
	
	protected IQueryableAttribute getAttribute() {
		return fAttribute;
	}
}
