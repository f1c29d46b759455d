// Stand-in for the team platform's category (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemType;
import java.util.List;

public interface ICategory extends com.ibm.team.repository.common.IAuditable, com.ibm.team.workitem.common.model.ICategoryHandle {

	IItemType ITEM_TYPE = team.platform.stubs.internal.ItemTypeImpl.register("Category", "com.ibm.team.workitem", team.platform.stubs.internal.Handles.Category::new, team.platform.stubs.internal.Category::new); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$
	String DESCRIPTION_PROPERTY = "HTMLDescription"; //$NON-NLS-1$

	ItemProfile<ICategory> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, NAME_PROPERTY, "categoryId"); //$NON-NLS-1$
	ItemProfile<ICategory> DEFAULT_PROFILE = SMALL_PROFILE.createExtension(DESCRIPTION_PROPERTY);
	ItemProfile<ICategory> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

	String getName();

	/** The hierarchical id, e.g. "/Core/UI/"; the root category of a project area has "/". */
	CategoryId getCategoryId();

	CategoryId getParentId2();

	boolean isUnassigned();

	boolean isArchived();

	IProjectAreaHandle getProjectArea();

	XMLString getHTMLDescription();

	List<ITeamAreaHandle> getTeamAreas();
}
