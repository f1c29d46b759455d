// Stand-in for the team platform's attachment (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import java.sql.Timestamp;

public interface IAttachment extends com.ibm.team.repository.common.IAuditable, com.ibm.team.workitem.common.model.IAttachmentHandle {

	IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("Attachment", "com.ibm.team.workitem", team.platform.stubs.internal.Handles.Attachment::new, team.platform.stubs.internal.Attachment::new); //$NON-NLS-1$ //$NON-NLS-2$

	String ID_PROPERTY = "id"; //$NON-NLS-1$
	String NAME_PROPERTY = "name"; //$NON-NLS-1$
	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$
	String CONTENT_PROPERTY = "content"; //$NON-NLS-1$

	ItemProfile<IAttachment> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, ID_PROPERTY, NAME_PROPERTY);
	ItemProfile<IAttachment> DEFAULT_PROFILE = SMALL_PROFILE.createExtension(DESCRIPTION_PROPERTY, CONTENT_PROPERTY, "creator", "creationDate"); //$NON-NLS-1$ //$NON-NLS-2$
	ItemProfile<IAttachment> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

	int getId();

	String getName();

	String getDescription();

	IContent getContent();

	IContributorHandle getCreator();

	Timestamp getCreationDate();

	/** True when the attachment's state holds a value for the property. */
	boolean isPropertySet(String property);
}
