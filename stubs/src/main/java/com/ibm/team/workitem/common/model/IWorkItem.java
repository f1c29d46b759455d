// Stand-in for the team platform's work item (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import java.sql.Timestamp;

public interface IWorkItem extends com.ibm.team.repository.common.IAuditable, com.ibm.team.workitem.common.model.IWorkItemHandle {

	IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("WorkItem", "com.ibm.team.workitem", team.platform.stubs.internal.Handles.WorkItem::new, com.ibm.team.workitem.common.internal.model.WorkItem::new); //$NON-NLS-1$ //$NON-NLS-2$

	// Property names; the built-in attributes of a project area use them as their identifiers.
	String ID_PROPERTY = "id"; //$NON-NLS-1$
	String TYPE_PROPERTY = "workItemType"; //$NON-NLS-1$
	String SUMMARY_PROPERTY = "summary"; //$NON-NLS-1$
	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$
	String STATE_PROPERTY = "internalState"; //$NON-NLS-1$
	String RESOLUTION_PROPERTY = "internalResolution"; //$NON-NLS-1$
	String PRIORITY_PROPERTY = "internalPriority"; //$NON-NLS-1$
	String SEVERITY_PROPERTY = "internalSeverity"; //$NON-NLS-1$
	String OWNER_PROPERTY = "owner"; //$NON-NLS-1$
	String CREATOR_PROPERTY = "creator"; //$NON-NLS-1$
	String CREATION_DATE_PROPERTY = "creationDate"; //$NON-NLS-1$
	String CATEGORY_PROPERTY = "category"; //$NON-NLS-1$
	String TARGET_PROPERTY = "target"; //$NON-NLS-1$
	String FOUND_IN_PROPERTY = "foundIn"; //$NON-NLS-1$
	String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$
	String TAGS_PROPERTY = "internalTags"; //$NON-NLS-1$
	String COMMENTS_PROPERTY = "internalComments"; //$NON-NLS-1$
	String SUBSCRIPTIONS_PROPERTY = "internalSubscriptions"; //$NON-NLS-1$
	String APPROVALS_PROPERTY = "internalApprovals"; //$NON-NLS-1$
	String APPROVAL_DESCRIPTORS_PROPERTY = "internalApprovalDescriptors"; //$NON-NLS-1$
	String CUSTOM_ATTRIBUTES_PROPERTY = "customAttributes"; //$NON-NLS-1$
	String DUE_DATE_PROPERTY = "dueDate"; //$NON-NLS-1$
	String DURATION_PROPERTY = "duration"; //$NON-NLS-1$
	String WORKFLOW_SURROGATE_PROPERTY = "workflowSurrogate"; //$NON-NLS-1$
	String UNASSIGNED_TARGET_NAME = "Unassigned"; //$NON-NLS-1$
	String UNASSIGNED_FOUND_IN_NAME = "Unassigned"; //$NON-NLS-1$

	ItemProfile<IWorkItem> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, ID_PROPERTY, SUMMARY_PROPERTY, TYPE_PROPERTY, STATE_PROPERTY, PROJECT_AREA_PROPERTY);
	ItemProfile<IWorkItem> DEFAULT_PROFILE = SMALL_PROFILE.createExtension(OWNER_PROPERTY, CATEGORY_PROPERTY, TARGET_PROPERTY, PRIORITY_PROPERTY, SEVERITY_PROPERTY, RESOLUTION_PROPERTY);
	ItemProfile<IWorkItem> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

	int getId();

	String getWorkItemType();

	IProjectAreaHandle getProjectArea();

	XMLString getHTMLSummary();

	void setHTMLSummary(XMLString summary);

	XMLString getHTMLDescription();

	void setHTMLDescription(XMLString description);

	Identifier<IState> getState2();

	Identifier<IResolution> getResolution2();

	Identifier<IPriority> getPriority();

	Identifier<ISeverity> getSeverity();

	IContributorHandle getOwner();

	IContributorHandle getCreator();

	Timestamp getCreationDate();

	Timestamp getDueDate();

	long getDuration();

	ICategoryHandle getCategory();

	IIterationHandle getTarget();

	IDeliverableHandle getFoundIn();

	String getTags();

	IComments getComments();

	ISubscriptions getSubscriptions();

	IApprovals getApprovals();

	boolean hasAttribute(IAttribute attribute);

	Object getValue(IAttribute attribute);

	void setValue(IAttribute attribute, Object value);


	/** The custom attributes the work item has. */
	java.util.List<IAttributeHandle> getCustomAttributes();

	/** True when the property (e.g. TYPE_PROPERTY) has a value. */
	boolean isPropertySet(String property);

	/** The tags, one each. */
	java.util.List<String> getTags2();

	void setCategory(ICategoryHandle category);

	void setResolution2(Identifier<IResolution> resolution);

	/** Sets the access context (the project area, team area or access group whose members may read the work item). */
	void setContextId(com.ibm.team.repository.common.UUID contextId);

	void setSeverity(Identifier<? extends ILiteral> severity);
}
