// Stand-in for the team platform's deliverable (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import java.sql.Timestamp;

public interface IDeliverable extends com.ibm.team.repository.common.IAuditable, com.ibm.team.workitem.common.model.IDeliverableHandle {

	IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("Deliverable", "com.ibm.team.workitem", team.platform.stubs.internal.Handles.Deliverable::new, com.ibm.team.workitem.common.internal.model.Deliverable::new); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$
	String DESCRIPTION_PROPERTY = "HTMLDescription"; //$NON-NLS-1$

	ItemProfile<IDeliverable> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, NAME_PROPERTY);
	ItemProfile<IDeliverable> DEFAULT_PROFILE = SMALL_PROFILE.createExtension(DESCRIPTION_PROPERTY, "creationDate", "artifact", "archived"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	String getName();

	void setName(String name);

	IProjectAreaHandle getProjectArea();

	/** The item the release was made from (e.g. an iteration or a build), or null. */
	IItemHandle getArtifact();

	IIterationHandle getIteration();

	XMLString getHTMLDescription();

	void setHTMLDescription(XMLString description);

	Timestamp getCreationDate();

	void setCreationDate(Timestamp date);

	boolean isArchived();

	void setArchived(boolean archived);

	boolean isFiltered();

	void setFiltered(boolean filtered);
}
