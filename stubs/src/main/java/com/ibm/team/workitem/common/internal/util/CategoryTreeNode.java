// Stand-in for the team platform's category tree node (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import team.platform.stubs.internal.Category;

public class CategoryTreeNode {

	/*
	 * A category of a project area as the category editor changes it: name (and so its id, the path
	 * of names), description, parent and children, archived, filtered (hidden in the work item
	 * editors), read access, default category, and the team area associations. An association is
	 * kept per development line (key: its item id) or as the default of all development lines (key
	 * ""); its value is a team area, or the project area to associate the category with the project
	 * area itself. A category without an association takes its parent's. The manager saves the
	 * changed nodes as category items.
	 */
	private static final String DEFAULT = ""; //$NON-NLS-1$

	private final CategoriesManager fManager;
	private ICategory fCategory;
	private CategoryTreeNode fParent;
	private final List<CategoryTreeNode> fChildren = new ArrayList<CategoryTreeNode>();
	private String fName;
	private XMLString fDescription;
	private boolean fArchived;
	private boolean fFiltered;
	private boolean fReadAccess;
	private boolean fDefault;
	private final Map<String, IItemHandle> fAssociations = new HashMap<String, IItemHandle>();

	/** A node of a stored category (or, with category null, a new one with the name). */
	@SuppressWarnings("unchecked")
	CategoryTreeNode(CategoriesManager manager, CategoryTreeNode parent, ICategory category, String name) {
		fManager = manager;
		fParent = parent;
		fCategory = category;
		fName = name;
		fDescription = XMLString.EMPTY;
		if (category != null) {
			Category c = (Category) category;
			fName = category.getName();
			fDescription = category.getHTMLDescription();
			fArchived = category.isArchived();
			fFiltered = Boolean.TRUE.equals(c.getProperty(Category.FILTERED));
			fReadAccess = Boolean.TRUE.equals(c.getProperty(Category.READ_ACCESS));
			fDefault = Boolean.TRUE.equals(c.getProperty(Category.DEFAULT_CATEGORY));
			Map<String, IItemHandle> associations = (Map<String, IItemHandle>) c.getProperty(Category.ASSOCIATIONS);
			if (associations != null)
				fAssociations.putAll(associations);
			else if (!category.getTeamAreas().isEmpty())
				// as the data file gives them: the first team area is the default association
				fAssociations.put(DEFAULT, category.getTeamAreas().get(0));
		}
		if (parent != null)
			parent.fChildren.add(this);
	}

	public CategoriesManager getManager() {
		return fManager;
	}

	/** The stored category, or null for a new one. */
	public ICategory getCategory() {
		return fCategory;
	}

	void setCategory(ICategory category) {
		fCategory = category;
	}

	public CategoryTreeNode getParent() {
		return fParent;
	}

	public List<CategoryTreeNode> getChildren() {
		return Collections.unmodifiableList(fChildren);
	}

	public String getName() {
		return fName;
	}

	/** The path of names: "/" for the root, else the parent's id, the name and "/". */
	public CategoryId getCategoryId() {
		if (fParent == null)
			return CategoryId.createCategoryId("/"); //$NON-NLS-1$
		return CategoriesHelper.createCategoryId(fParent.getCategoryId(), fName);
	}

	public XMLString getDescription() {
		return fDescription;
	}

	public void setDescription(XMLString description) {
		fDescription = description == null ? XMLString.EMPTY : description;
	}

	public void renameTo(String name) {
		fName = name;
	}

	/** A new category under this one. */
	public CategoryTreeNode createChild(String name) {
		return new CategoryTreeNode(fManager, this, null, name);
	}

	/** Makes the category (with its subtree) a child of the target. */
	public void moveTo(CategoryTreeNode target) {
		fParent.fChildren.remove(this);
		fParent = target;
		target.fChildren.add(this);
	}

	/** True when this category is the given one or lies in its subtree. */
	public boolean isSubcategory(CategoryTreeNode node) {
		for (CategoryTreeNode n = this; n != null; n = n.fParent)
			if (n == node)
				return true;
		return false;
	}

	public boolean isArchived() {
		return fArchived;
	}

	/** Archives (or restores) the category and its subtree. */
	public void archiveTree(boolean archived) {
		fArchived = archived;
		for (CategoryTreeNode child : fChildren)
			child.archiveTree(archived);
	}

	public boolean isFiltered() {
		return fFiltered;
	}

	/** Hides (or shows) the category and its subtree in the work item editors. */
	public void filterTree(boolean filtered) {
		fFiltered = filtered;
		for (CategoryTreeNode child : fChildren)
			child.filterTree(filtered);
	}

	public boolean isReadAccessEnabled() {
		return fReadAccess;
	}

	/** Restricts (or opens) reading the work items of the category and its subtree to their teams. */
	public void readAccessTree(boolean enabled) {
		fReadAccess = enabled;
		for (CategoryTreeNode child : fChildren)
			child.readAccessTree(enabled);
	}

	public boolean isDefault() {
		return fDefault;
	}

	public void setDefaultCategory(boolean isDefault) {
		fDefault = isDefault;
	}

	private static String key(IDevelopmentLine developmentLine) {
		return developmentLine == null ? DEFAULT : developmentLine.getItemId().getUuidValue();
	}

	/**
	 * The team area the category maps to in the development line (null: the default of all lines):
	 * its own association for the line, else its default, else its parent's; null when that is the
	 * project area.
	 */
	public ITeamArea getTeamArea(IDevelopmentLine developmentLine) {
		IItemHandle own = null;
		if (developmentLine != null && fAssociations.containsKey(key(developmentLine)))
			own = fAssociations.get(key(developmentLine));
		else if (fAssociations.containsKey(DEFAULT))
			own = fAssociations.get(DEFAULT);
		else
			return fParent == null ? null : fParent.getTeamArea(developmentLine);
		return own instanceof ITeamAreaHandle ? fManager.getTeamArea((ITeamAreaHandle) own) : null;
	}

	/** Associates the category with the team area in all development lines that have no own association. */
	public void setDefaultTeamArea(ITeamAreaHandle teamArea) {
		fAssociations.put(DEFAULT, teamArea);
	}

	/** Associates the category with the team area in the team area's development line. */
	public void setDevelopmentLineTeamArea(ITeamAreaHandle teamArea) {
		fAssociations.put(key(fManager.getDevelopmentLine(teamArea)), teamArea);
	}

	/** Drops the association for the development line, so the default applies there. */
	public void clearDevelopmentLineTeamArea(IDevelopmentLine developmentLine) {
		if (developmentLine != null)
			fAssociations.remove(key(developmentLine));
	}

	/** True when the category has an own association for the development line (null: the default). */
	public boolean canDisassociate(IDevelopmentLine developmentLine) {
		return fAssociations.containsKey(key(developmentLine));
	}

	/**
	 * Drops the category's association for the development line (null: the default), so it takes
	 * its parent's; with toProjectArea it is associated with the project area instead.
	 */
	public void disassociate(IDevelopmentLine developmentLine, boolean toProjectArea) {
		if (toProjectArea)
			fAssociations.put(key(developmentLine), fManager.getProjectArea().getItemHandle());
		else
			fAssociations.remove(key(developmentLine));
	}

	/** Removes the new (never saved) archived categories below this one. */
	void removeNewArchived() {
		for (CategoryTreeNode child : new ArrayList<CategoryTreeNode>(fChildren)) {
			if (child.fCategory == null && child.fArchived)
				fChildren.remove(child);
			else
				child.removeNewArchived();
		}
	}

	/** True when the category is new or differs from its stored state. */
	boolean isChanged() {
		if (fCategory == null)
			return true;
		Category c = (Category) fCategory;
		Object associations = c.getProperty(Category.ASSOCIATIONS);
		return !fCategory.getCategoryId().equals(getCategoryId()) || !fName.equals(fCategory.getName())
				|| !fDescription.equals(fCategory.getHTMLDescription()) || fArchived != fCategory.isArchived()
				|| fFiltered != Boolean.TRUE.equals(c.getProperty(Category.FILTERED)) || fReadAccess != Boolean.TRUE.equals(c.getProperty(Category.READ_ACCESS))
				|| fDefault != Boolean.TRUE.equals(c.getProperty(Category.DEFAULT_CATEGORY)) || !fAssociations.equals(associations);
	}

	/** Writes the node into the category (a working copy or a new item) of the project area. */
	void writeTo(Category category, IProjectAreaHandle projectArea) {
		category.setProperty(ICategory.NAME_PROPERTY, fName);
		category.setProperty(ICategory.DESCRIPTION_PROPERTY, fDescription);
		category.setProperty(Category.CATEGORY_ID, getCategoryId());
		category.setProperty(Category.PROJECT_AREA, projectArea);
		category.setProperty(Category.ARCHIVED, fArchived);
		category.setProperty(Category.FILTERED, fFiltered);
		category.setProperty(Category.READ_ACCESS, fReadAccess);
		category.setProperty(Category.DEFAULT_CATEGORY, fDefault);
		category.setProperty(Category.ASSOCIATIONS, new HashMap<String, IItemHandle>(fAssociations));
		List<IItemHandle> teamAreas = new ArrayList<IItemHandle>();
		IItemHandle defaultArea = fAssociations.get(DEFAULT);
		if (defaultArea instanceof ITeamAreaHandle)
			teamAreas.add(defaultArea);
		for (IItemHandle area : fAssociations.values())
			if (area instanceof ITeamAreaHandle && !teamAreas.contains(area))
				teamAreas.add(area);
		category.setProperty(Category.TEAM_AREAS, teamAreas);
	}

	@Override
	public String toString() {
		return getCategoryId().getInternalRepresentation();
	}

	/** The team areas the category is associated with (in any development line). */
	public List<ITeamAreaHandle> getTeamAreas() {
		List<ITeamAreaHandle> result = new ArrayList<ITeamAreaHandle>();
		for (IItemHandle area : fAssociations.values())
			if (area instanceof ITeamAreaHandle)
				result.add((ITeamAreaHandle) area);
		return result;
	}
}
