// Stand-in for the team platform's categories manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;
import team.platform.stubs.internal.Category;
import team.platform.stubs.internal.DevelopmentLine;
import team.platform.stubs.internal.TeamArea;

public class CategoriesManager {

	/*
	 * The categories of a project area as a tree of CategoryTreeNodes (rooted at the "/" category,
	 * which every project area has from the start), with the project area's team areas and
	 * development lines; save stores the changed nodes as category items.
	 */
	private final TeamRepository fRepository;
	private IProjectArea fProjectArea;
	private CategoryTreeNode fRoot;

	private CategoriesManager(TeamRepository repository, IProjectArea projectArea) {
		fRepository = repository;
		fProjectArea = projectArea;
	}

	/** Reads the categories of the project area. */
	public static CategoriesManager createInstance(IAuditableClient client, IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		CategoriesManager manager = new CategoriesManager((TeamRepository) client.getTeamRepository(), projectArea);
		manager.load();
		return manager;
	}

	private void load() {
		List<ICategory> categories = new ArrayList<ICategory>();
		for (Object o : fRepository.store().all(ICategory.ITEM_TYPE))
			if (fProjectArea.sameItemId(((ICategory) o).getProjectArea()))
				categories.add((ICategory) o);
		// parents before children: by the length of their ids
		categories.sort((a, b) -> a.getCategoryId().getInternalRepresentation().length() - b.getCategoryId().getInternalRepresentation().length());
		Map<String, CategoryTreeNode> nodes = new HashMap<String, CategoryTreeNode>();
		for (ICategory category : categories) {
			String id = category.getCategoryId().getInternalRepresentation();
			if (category.isUnassigned()) {
				fRoot = new CategoryTreeNode(this, null, category, null);
			} else {
				CategoryTreeNode parent = nodes.get(id.substring(0, id.lastIndexOf('/', id.length() - 2) + 1));
				nodes.put(id, new CategoryTreeNode(this, parent != null ? parent : fRoot, category, null));
			}
		}
		nodes.put("/", fRoot); //$NON-NLS-1$
	}

	/** The "/" category, parent of all others. */
	public CategoryTreeNode getRoot() {
		return fRoot;
	}

	public IProjectArea getProjectArea() {
		return fProjectArea;
	}

	/** The team area's current state when it belongs to this project area, else null. */
	public ITeamArea getTeamArea(ITeamAreaHandle teamArea) {
		if (teamArea == null)
			return null;
		Object area = fRepository.store().current(teamArea.getItemId());
		return area instanceof ITeamArea && fProjectArea.sameItemId(((ITeamArea) area).getProjectArea()) ? (ITeamArea) area : null;
	}

	/** The development line of the team area (of this project area), or null. */
	public IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea) {
		ITeamArea area = getTeamArea(teamArea);
		if (area == null || ((TeamArea) area).getDevelopmentLine() == null)
			return null;
		return (IDevelopmentLine) fRepository.store().current(((TeamArea) area).getDevelopmentLine().getItemId());
	}

	/** The development lines (timelines) of the project area. */
	public List<IDevelopmentLine> getDevelopmentLines() {
		List<IDevelopmentLine> result = new ArrayList<IDevelopmentLine>();
		for (Object o : fRepository.store().all(IDevelopmentLine.ITEM_TYPE))
			if (fProjectArea.sameItemId(((DevelopmentLine) o).getProjectArea()))
				result.add((IDevelopmentLine) o);
		return result;
	}

	/** The names of the team area and its parents, from the top: "Team/Sub-team". */
	public String getTeamAreaPath(ITeamArea teamArea) {
		StringBuilder path = new StringBuilder(teamArea.getName());
		for (ITeamAreaHandle parent = fProjectArea.getTeamAreaHierarchy().getParent(teamArea); parent != null; parent = fProjectArea.getTeamAreaHierarchy().getParent(parent)) {
			ITeamArea area = getTeamArea(parent);
			path.insert(0, (area == null ? "?" : area.getName()) + "/"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return path.toString();
	}

	/** Reads the project area again (its team areas and development lines may have changed). */
	public void updateTeamAreas(IProgressMonitor monitor) throws TeamRepositoryException {
		fProjectArea = (IProjectArea) fRepository.store().fetch(fProjectArea);
	}

	/** Forgets the categories that were made and archived without being saved. */
	public void removeNewArchived() {
		fRoot.removeNewArchived();
	}

	/**
	 * Stores the new and changed categories. Those that were changed by others meanwhile are not
	 * stored; they are reported together (MultiStaleDataException) after the others are stored.
	 */
	public void save(IProgressMonitor monitor) throws TeamRepositoryException {
		List<StaleDataException> stale = new ArrayList<StaleDataException>();
		save(fRoot, stale);
		if (!stale.isEmpty()) {
			MultiStaleDataException exception = new MultiStaleDataException();
			for (StaleDataException e : stale)
				exception.addSuppressed(e);
			throw exception;
		}
	}

	private void save(CategoryTreeNode node, List<StaleDataException> stale) {
		if (node.isChanged()) {
			Category category = (Category) (node.getCategory() == null ? ICategory.ITEM_TYPE.createItem(fRepository) : node.getCategory().getWorkingCopy());
			node.writeTo(category, fProjectArea);
			try {
				node.setCategory((ICategory) fRepository.store().save(category));
			} catch (StaleDataException e) {
				stale.add(e);
			}
		}
		for (CategoryTreeNode child : node.getChildren())
			save(child, stale);
	}

	/**
	 * Reads the categories of the project area (given by handle).
	 * @param cached unused: the in-memory repository has no cache to read from instead
	 */
	public static CategoriesManager createInstance(IAuditableClient client, boolean cached, com.ibm.team.process.common.IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		return createInstance(client, (IProjectArea) ((TeamRepository) client.getTeamRepository()).store().fetch(projectArea), monitor);
	}

	/** The manager of the project area's categories, through the repository's auditable common (its auditable client). */
	public static CategoriesManager createInstance(com.ibm.team.workitem.common.IAuditableCommon common, boolean cached, com.ibm.team.process.common.IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		return createInstance((IAuditableClient) common, cached, projectArea, monitor);
	}
}
