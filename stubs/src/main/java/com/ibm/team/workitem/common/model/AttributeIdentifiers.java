// Stand-in for the team platform's attribute identifiers (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class AttributeIdentifiers {

	// Stand-in: the built-in attributes of every work item (the properties of IWorkItem).
	public static final java.util.List<AttributeDescriptor> ATTRIBUTE_DESCRIPTORS = java.util.Collections.unmodifiableList(java.util.Arrays.asList(
			new AttributeDescriptor(IWorkItem.ID_PROPERTY, "integer", "Id", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.TYPE_PROPERTY, "type", "Type", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.SUMMARY_PROPERTY, "mediumHtml", "Summary", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.DESCRIPTION_PROPERTY, "html", "Description", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.STATE_PROPERTY, "state", "Status", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.RESOLUTION_PROPERTY, "resolution", "Resolution", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.PRIORITY_PROPERTY, "priority", "Priority", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.SEVERITY_PROPERTY, "severity", "Severity", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.OWNER_PROPERTY, "contributor", "Owned By", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.CREATOR_PROPERTY, "contributor", "Created By", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.CREATION_DATE_PROPERTY, "timestamp", "Creation Date", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.CATEGORY_PROPERTY, "category", "Filed Against", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.TARGET_PROPERTY, "interval", "Planned For", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.FOUND_IN_PROPERTY, "deliverable", "Found In", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.PROJECT_AREA_PROPERTY, "projectArea", "Project Area", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.TAGS_PROPERTY, "tags", "Tags", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.DUE_DATE_PROPERTY, "timestamp", "Due Date", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.DURATION_PROPERTY, "duration", "Estimate", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.SUBSCRIPTIONS_PROPERTY, "contributorList", "Subscribed By", false), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.COMMENTS_PROPERTY, "comments", "Comments", true), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.APPROVALS_PROPERTY, "approvals", "Approvals", true), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY, "approvalDescriptors", "Approval Descriptors", true), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY, "customAttributes", "Custom Attributes", true), //$NON-NLS-1$ //$NON-NLS-2$
			new AttributeDescriptor(IWorkItem.WORKFLOW_SURROGATE_PROPERTY, "workflowSurrogate", "Workflow", true))); //$NON-NLS-1$ //$NON-NLS-2$

	/** The descriptor of the built-in attribute with the id, or null. */
	public static AttributeDescriptor getDescriptor(String identifier) {
		for (AttributeDescriptor descriptor : ATTRIBUTE_DESCRIPTORS)
			if (descriptor.getIdentifier().equals(identifier))
				return descriptor;
		return null;
	}
}
