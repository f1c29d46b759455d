package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.ValueSetProvider;
import com.ibm.team.workitem.common.internal.ValueSetProviderRegistry;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Loads the value set of a work item attribute into a combo: the values that the value set
 * provider (or the fallback provider) offers for the attribute of the working copy, with the
 * provider's null value.
 */
public class DecoratedComboUpdaterJob extends AbstractComboUpdaterJob {

	private final String fAttributeId;
	private final String fValueSetProviderId;

	public DecoratedComboUpdaterJob(String name, DecoratedCombo combo, String attributeId, String valueSetProviderId) {
		super(name, combo);
		fAttributeId = attributeId;
		fValueSetProviderId = valueSetProviderId;
	}

	/** The working copy whose attribute is shown; null loads nothing. */
	protected WorkItemWorkingCopy getWorkingCopy() {
		// With the default of null, getValueSet returns null and the last loaded set stays shown.
		return null;
	}

	@Override
	protected ComboValueSet getValueSet(IProgressMonitor monitor) throws TeamRepositoryException {
		WorkItemWorkingCopy workingCopy = getWorkingCopy();
		if (workingCopy == null) {
			return null;
		}
		return computeValueSet(workingCopy.getWorkItem(), fAttributeId, fValueSetProviderId, monitor);
	}

	/**
	 * The values the value set provider with the given id (the fallback provider when there is
	 * none) offers for the attribute of the work item, and its null value; an empty set when the
	 * work item has no such attribute.
	 */
	static ComboValueSet computeValueSet(IWorkItem workItem, String attributeId, String valueSetProviderId, IProgressMonitor monitor) throws TeamRepositoryException {
		// The work item must come from a client-side repository.
		ITeamRepository repository = (ITeamRepository) workItem.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		IAttribute attribute = workItemClient.findAttribute(workItem.getProjectArea(), attributeId, monitor);
		if (attribute == null) {
			// Without the attribute the combo gets no values and no null value.
			return new ComboValueSet(new Object[0], null);
		}
		// A null id, or one with no registered provider, uses the fallback provider.
		ValueSetProvider provider = valueSetProviderId == null ? null : ValueSetProviderRegistry.getValueSetProvider(valueSetProviderId);
		if (provider == null) {
			provider = ValueSetProviderRegistry.getFallBackValueSetProvider();
		}
		IWorkItemCommon workItemCommon = (IWorkItemCommon) repository.getClientLibrary(IWorkItemCommon.class);
		List<?> values = provider.getValueSet(attribute, workItem, workItemCommon, monitor);
		// The null value comes from the same provider as the values, so the two match.
		Object nullValue = provider.getNullValue(attribute, workItem, workItemCommon, monitor);
		return new ComboValueSet(values.toArray(), nullValue);
	}
}
