// Stand-in for the team platform's item profile (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ItemProfile<T> {

	// The stand-in repository keeps items whole, so a profile only names the properties a caller needs.
	public static final ItemProfile<IContributor> CONTRIBUTOR_DEFAULT = createProfile(IContributor.ITEM_TYPE, "name", "userId", "emailAddress"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ItemProfile<IProjectArea> PROJECT_AREA_DEFAULT = createProfile(IProjectArea.ITEM_TYPE, "name"); //$NON-NLS-1$
	public static final ItemProfile<IProjectArea> PROJECT_AREA_FULL = createFullProfile(IProjectArea.ITEM_TYPE);
	public static final ItemProfile<IProcessArea> PROCESS_AREA_DEFAULT = createProfile(IProjectArea.ITEM_TYPE, "name"); //$NON-NLS-1$
	public static final ItemProfile<ITeamArea> TEAM_AREA_DEFAULT = createProfile(ITeamArea.ITEM_TYPE, "name"); //$NON-NLS-1$
	public static final ItemProfile<IIteration> ITERATION_DEFAULT = createProfile(IIteration.ITEM_TYPE, "name", "id", "startDate", "endDate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final IItemType fItemType;
	private final Set<String> fProperties;
	private final boolean fFull;

	private ItemProfile(IItemType itemType, Set<String> properties, boolean full) {
		fItemType = itemType;
		fProperties = Collections.unmodifiableSet(properties);
		fFull = full;
	}

	public static <T> ItemProfile<T> createProfile(IItemType itemType, String... properties) {
		return new ItemProfile<T>(itemType, new LinkedHashSet<String>(Arrays.asList(properties)), false);
	}

	public static <T> ItemProfile<T> createProfile(IItemType itemType, java.util.Collection<String> properties) {
		return new ItemProfile<T>(itemType, new LinkedHashSet<String>(properties), false);
	}

	public static <T> ItemProfile<T> createFullProfile(IItemType itemType) {
		return new ItemProfile<T>(itemType, new LinkedHashSet<String>(), true);
	}

	public ItemProfile<T> createExtension(String... properties) {
		return createExtension(Arrays.asList(properties));
	}

	public ItemProfile<T> createExtension(java.util.Collection<String> properties) {
		Set<String> all = new LinkedHashSet<String>(fProperties);
		all.addAll(properties);
		return new ItemProfile<T>(fItemType, all, fFull);
	}

	public IItemType getItemType() {
		return fItemType;
	}

	public Set<String> getProperties() {
		return fProperties;
	}

	public boolean isFullProfile() {
		return fFull;
	}

	public static final ItemProfile<com.ibm.team.process.common.IProjectLink> PROJECT_LINK_DEFAULT = createProfile(com.ibm.team.process.common.IProjectLink.ITEM_TYPE, "linkType"); //$NON-NLS-1$

	/** The project area with its links to other project areas. */
	public static final ItemProfile<IProjectArea> PROJECT_AREA_LINKS_ONLY = createProfile(IProjectArea.ITEM_TYPE, "projectLinks"); //$NON-NLS-1$

	/** Whether the item holds what the profile asks for: an item of the type that (full or partial) has the properties. */
	public boolean isMatched(Object item) {
		if (!(item instanceof com.ibm.team.repository.common.IItem) || ((com.ibm.team.repository.common.IItem) item).getItemType() != fItemType)
			return false;
		if (!(item instanceof com.ibm.team.repository.common.model.Auditable))
			return true;
		return ((com.ibm.team.repository.common.model.Auditable) item).getProperties().keySet().containsAll(fProperties) || !fFull;
	}
}
