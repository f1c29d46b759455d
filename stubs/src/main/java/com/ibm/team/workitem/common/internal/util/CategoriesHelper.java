// Stand-in for the team platform's categories helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class CategoriesHelper {

	/** The id of the category with the name under the parent, e.g. "/Core/" and "UI" give "/Core/UI/". */
	public static com.ibm.team.workitem.common.model.CategoryId createCategoryId(com.ibm.team.workitem.common.model.CategoryId parent, String name) {
		return com.ibm.team.workitem.common.model.CategoryId.createCategoryId(parent.getInternalRepresentation() + name + "/"); //$NON-NLS-1$
	}

	/**
	 * The categories of the project area that the work item editors show: not hidden (filtered),
	 * and not archived unless includeArchived.
	 */
	public static java.util.List<com.ibm.team.workitem.common.model.ICategory> findVisibleCategories(com.ibm.team.workitem.client.IAuditableClient client,
			com.ibm.team.process.common.IProjectAreaHandle projectArea, com.ibm.team.repository.common.IContributor user, boolean includeArchived,
			com.ibm.team.workitem.common.model.ItemProfile<com.ibm.team.workitem.common.model.ICategory> profile, org.eclipse.core.runtime.IProgressMonitor monitor) {
		java.util.List<com.ibm.team.workitem.common.model.ICategory> result = new java.util.ArrayList<com.ibm.team.workitem.common.model.ICategory>();
		for (Object o : ((com.ibm.team.repository.client.internal.TeamRepository) client.getTeamRepository()).store().all(com.ibm.team.workitem.common.model.ICategory.ITEM_TYPE)) {
			team.platform.stubs.internal.Category category = (team.platform.stubs.internal.Category) o;
			if (projectArea.sameItemId(category.getProjectArea()) && !Boolean.TRUE.equals(category.getProperty(team.platform.stubs.internal.Category.FILTERED))
					&& (includeArchived || !category.isArchived()))
				result.add(category);
		}
		return result;
	}

	/** The names of the category and its parents, "Parent/Child"; "" for the root (unassigned). */
	public static String getHierarchicalName(com.ibm.team.workitem.common.model.CategoryId categoryId) {
		String path = categoryId.getInternalRepresentation();
		int start = path.startsWith("/") ? 1 : 0; //$NON-NLS-1$
		int end = path.endsWith("/") && path.length() > start ? path.length() - 1 : path.length(); //$NON-NLS-1$
		return path.substring(start, Math.max(start, end));
	}
}
