// Stand-in for the team platform's work item client (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkItemClient extends com.ibm.team.workitem.common.IWorkItemCommon {

	/** The working copy manager shared by the UI of this repository. */
	IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager();

	<T> T resolveWorkItem(IWorkItemHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Deletes the work items; one status per item, an error for an item that could not be deleted. */
	List<IDetailedStatus> deleteWorkItems(List<IWorkItemHandle> workItems, IProgressMonitor monitor) throws TeamRepositoryException;

	/** A working copy manager of its own (e.g. one per editor), apart from the shared one. */
	IWorkItemWorkingCopyManager createWorkingCopyManager(String name, boolean ui);

	<T extends ILiteral> IEnumeration<T> findCachedEnumeration(IAttribute attribute);

	<T extends ILiteral> IEnumeration<T> findCachedEnumeration(IProjectAreaHandle projectArea, String enumerationTypeId);

	void addWorkItemListener(IWorkItemListener listener);

	void removeWorkItemListener(IWorkItemListener listener);

	/** The stored links of the work item, by end point. */
	com.ibm.team.workitem.common.model.IWorkItemReferences resolveWorkItemReferences(com.ibm.team.workitem.common.model.IWorkItemHandle workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The size and type of the content of the attachment with the item id. */
	com.ibm.team.workitem.common.internal.AttachmentContentInfo retrieveAttachmentContentInfo(com.ibm.team.repository.common.UUID attachmentItemId, IProgressMonitor monitor) throws TeamRepositoryException, java.io.IOException;

	/** Writes the content of the attachment with the item id (as a string) to the stream. */
	void getAttachmentContent(String attachmentItemId, java.io.OutputStream out, IProgressMonitor monitor) throws TeamRepositoryException;


	/** The work item with the number, or null when there is none. */
	IWorkItem findWorkItemById(int id, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The names of the work item types of the project area, and their identifiers. */
	List<String> fetchAllWorkItemTypesNames(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The categories associated with the process area: for a team area those listing it among their
	 * team areas, for a project area its categories that no team area is associated with.
	 */
	List<com.ibm.team.workitem.common.model.ICategory> findCategoriesOfProcessArea(com.ibm.team.process.common.IProcessAreaHandle processArea, ItemProfile<com.ibm.team.workitem.common.model.ICategory> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The deliverables (releases) of the project area, with the archived ones when includeArchived. */
	List<com.ibm.team.workitem.common.model.IDeliverable> findDeliverablesByProjectArea(IProjectAreaHandle projectArea, boolean includeArchived, ItemProfile<com.ibm.team.workitem.common.model.IDeliverable> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The workflows of the project areas' process configurations. */
	com.ibm.team.workitem.common.internal.workflow.WorkflowManager getWorkflowManager();

	/** Whether the repository takes additional save parameters (IWorkItemWorkingCopy.getAdditionalSaveParameters). */
	boolean areAdditionalSaveParametersSupported(IProgressMonitor monitor);

	/** The largest attachment the repository takes, in bytes. */
	long fetchMaxAttachmentSize(IProgressMonitor monitor) throws TeamRepositoryException;

	/** The tags used by the work items of the project area, sorted. */
	List<String> findTags(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** For each of the link types, the global configuration the work item's links of that type use (none without configuration management). */
	java.util.Map<String, String> getConfigurationUrisForWorkItemForLinkTypes(String projectAreaItemId, String workItemItemId, java.util.Set<String> linkTypes, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Whether the repository stores extended rich text (styles beyond the plain HTML of the text fields). */
	boolean isExtendedRichTextEnabled();

	/** The styles of extended rich text, as the repository hands them to editors. */
	String getExtendedRichTextStylingData();

	/** The client with the repository's internal settings. */
	IWorkItemClient getInternal();

	/** Whether an attachment may be linked to one work item only. */
	boolean isEnhancedAttachmentSecurityModel();

	/** Whether the project area maps link types to OSLC types. */
	boolean hasOSLCLinkTypeMappings(com.ibm.team.process.common.IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Whether users who are not repository administrators may delete work items. */
	boolean isDeleteWorkItemWithoutRepoAdminEnabled();

	/** Makes the team area the default team area of its project area (for categories with no team area). */
	void setDefaultTeamArea(com.ibm.team.process.common.ITeamArea teamArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Changes the work item to the new type: its type and the custom attributes of the type.
	 * @return whether the work item changed
	 */
	boolean updateWorkItemType(IWorkItem workItem, com.ibm.team.workitem.common.model.IWorkItemType newType, com.ibm.team.workitem.common.model.IWorkItemType oldType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The attributes that must be set to save the work item with the workflow action (null: none). */
	java.util.Collection<String> findRequiredAttributes(IWorkItem workItem, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The properties (attribute ids) that must be set to save the work item with the workflow action (null: none). */
	List<String> findRequiredPropertiesWithWorkflowAction(IWorkItem workItem, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException;

	/** A category the work item likely belongs to, or null. */
	com.ibm.team.workitem.common.model.ICategoryHandle guessCategory(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;


	/** The attributes that are read only for the work item (its type and state) when the workflow action runs. */
	java.util.Collection<String> findReadOnlyAttributes(IWorkItem workItem, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException;
}
