package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.util.AttributesAdvisorHelper;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

public abstract class AttributePart extends PresentationPart {
	/**
	 * Current Attribute 
	 */
	private IAttribute fAttribute;
	
	/**
	 * Work item working copy
	 */
	protected WorkItemWorkingCopy fWorkingCopy;
	/**
	 * Work item working copy listener
	 */
	private IWorkingCopyListener fWorkingCopyListener;

	
	public void initialize(IAttribute attribute, PresentationDescriptor presentation) {
		super.initialize(presentation); 
		fAttribute = attribute;
	}
		
	public IAttribute getAttribute() {
		return fAttribute;
	}

	protected WorkItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	@Override
	public String getLabel() {
		String label = super.getLabel();
		if (label == null && fAttribute != null) {	
			label = fAttribute.getDisplayName();
		}
		return label;
	}
		
	protected IAttribute getAttribute(WorkItemWorkingCopy workingCopy) {
		if (workingCopy != null) {
			final IWorkItem workItem = workingCopy.getWorkItem();
			// Project areas are compared by item id; when they differ, the attribute is looked up
			// by identifier in the work item's own project area.
			if (!workItem.getProjectArea().sameItemId(fAttribute.getProjectArea())) {
				// the work item belongs to a different project area than the
				// attribute, so look up the attribute with the same identifier
				// in the work item's project area
				final WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class); 
				final ResolvedWorkItem resolvedWI =  uiWorkingCopy.getResolvedWorkItem();
				
				final IAttribute attribute = resolvedWI.findAttribute(fAttribute.getIdentifier());
				// Falls back to the configured attribute when the work item's project area has no
				// attribute with that identifier.
				if (attribute == null) {
					return fAttribute;
				}
				return attribute;
			}
		}
		return fAttribute;
	}
	
	@Override
	protected boolean isReadOnly() {
		if (super.isReadOnly()) {
			return true;
		}
		// Relies on getAttribute returning non-null; a part with no attribute would fail here
		// unless the presentation itself is read-only.
		return getAttribute().isReadOnly();
	}

	
	/**
	 * Get the work item original value.
	 * @return the value of the current attribute from the work item.
	 */
	protected Object getWorkItemValue() {
		// Reads from the saved or base state, not the working copy, so the result is the value
		// before the current edits.
		IAttribute attribute = getAttribute();
		IWorkItem workItem = getWorkItem();
		if (workItem != null && attribute != null) {
			if (workItem.hasAttribute(attribute)) {
				return workItem.getValue(attribute);
			}
		}
		return null;
	}

	/**
	 * Get the work item current value.
	 * @return the value of the current attribute from the work item's working copy.
	 */
	protected Object getWorkingCopyValue() {
		final IAttribute attribute = getAttribute(fWorkingCopy);
		if (fWorkingCopy != null && attribute != null) {
			if (fWorkingCopy.getWorkItem().hasAttribute(attribute)) {
				return fWorkingCopy.getWorkItem().getValue(attribute);
			}
		}
		return null;
	}
	
	/**
	 * Get the resolved work item from the work item's working copy.
	 * @return the resolved work item
	 */
	protected ResolvedWorkItem getResolvedWorkItem(){
		if (fWorkingCopy!= null){
			final WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			return uiCopy.getResolvedWorkItem();
		}
		return null;
	}
	
	@Override
	protected boolean isDirty() {
		// A clean working copy is never dirty for this part; a dirty one is dirty here only if
		// this attribute's value differs.
		if(fWorkingCopy != null && fWorkingCopy.isDirty()) {
			Object orgValue = getWorkItemValue();
			Object newValue = getWorkingCopyValue();
			// Only the original value is converted to its identifier, so the comparison matches
			// only when the working copy holds the identifier form.
			if (orgValue instanceof ConfigurationItem){  // configuration items are compared by identifier
				orgValue = ((ConfigurationItem) orgValue).getIdentifier2();
			}
			return !AttributesAdvisorHelper.equals(orgValue,newValue);
		}
		return false;
	}
	
	private IWorkItem getWorkItem(){
		if (fWorkingCopy == null) {
			return null;
		}
		IWorkItem result = fWorkingCopy.getWorkItem();
			// A new item has no saved copy; its base state is available only from
			// WorkItemWorkingCopyImpl, otherwise no original value exists.
			if(result.isNewItem()) {
				if (fWorkingCopy instanceof WorkItemWorkingCopyImpl){
					return ((WorkItemWorkingCopyImpl)fWorkingCopy).getNewItemBaseState();
				}
				return null;
			}
			else {
				final ITeamRepository teamRepository = (ITeamRepository) result.getOrigin();
				final IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
				 // Uses the repository's cached full-profile copy as the unedited state of an
				 // existing item.
				 return (IWorkItem) auditableClient.findCachedAuditable(result, IWorkItem.FULL_PROFILE);
			}
	}
	
	/**
	 * Get the boolean properties.
	 * @return the presentation property value. True will be returned, only
	 *         when the value is not null and equals "true" (ignore cases).
	 *         False will be returned, when it's other conditions.
	 * 
	 */
	protected boolean getBooleanPresentationProperty(String property){
		if (getPresentation() != null && getPresentation().getProperties()!=null) {
			String value = (String) getPresentation().getProperties().get(property);
			// Only a case-insensitive "true" gives true; a missing map, missing key, or any other
			// text gives false.
			if(value != null && "true".equalsIgnoreCase(value)){ //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Get the String properties.
	 * @return String Value of the property
	 * It will return "" if value is not there.
	 */
	protected String getStringPresentationProperty(String property){
		if (getPresentation() != null && getPresentation().getProperties()!=null) {
			final String value = (String) getPresentation().getProperties().get(property);
			if(value != null){
				return value;
			}
		}
		// A missing property yields the empty string, never null, so callers need no null check.
		return "";
	}

}
