// Stand-in for the team platform's iterations helper (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

public class IterationsHelper {

	/** The iterations of the development line and all their child iterations, parents before children; archived ones only when asked for. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static java.util.List findIterations(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, com.ibm.team.process.common.IDevelopmentLine developmentLine, com.ibm.team.workitem.common.model.ItemProfile profile, boolean includeArchived, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		java.util.List result = new java.util.ArrayList();
		java.util.LinkedList<com.ibm.team.process.common.IIterationHandle> todo = new java.util.LinkedList<com.ibm.team.process.common.IIterationHandle>(java.util.Arrays.asList(developmentLine.getIterations()));
		while (!todo.isEmpty()) {
			com.ibm.team.process.common.IIteration iteration = (com.ibm.team.process.common.IIteration) auditableCommon.resolveAuditable(todo.removeFirst(), profile, monitor);
			if (!includeArchived && iteration.isArchived())
				continue;
			result.add(iteration);
			todo.addAll(0, java.util.Arrays.asList(iteration.getChildren()));
		}
		return result;
	}

	/**
	 * The current milestone of a development line: its current iteration, and from there down the
	 * (not archived) child iteration whose dates contain today, as deep as one does; null when the
	 * line has no current iteration.
	 */
	public static com.ibm.team.process.common.IIterationHandle findCurrentMilestone(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, com.ibm.team.process.common.IDevelopmentLine developmentLine, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		com.ibm.team.process.common.IIterationHandle current = developmentLine.getCurrentIteration();
		java.util.Date now = new java.util.Date();
		while (current != null) {
			com.ibm.team.process.common.IIteration iteration = auditableCommon.resolveAuditable(current, com.ibm.team.workitem.common.model.ItemProfile.ITERATION_DEFAULT, monitor);
			com.ibm.team.process.common.IIterationHandle next = null;
			for (com.ibm.team.process.common.IIterationHandle childHandle : iteration.getChildren()) {
				com.ibm.team.process.common.IIteration child = auditableCommon.resolveAuditable(childHandle, com.ibm.team.workitem.common.model.ItemProfile.ITERATION_DEFAULT, monitor);
				if (!child.isArchived() && child.getStartDate() != null && child.getEndDate() != null && !now.before(child.getStartDate()) && !now.after(child.getEndDate())) {
					next = childHandle;
					break;
				}
			}
			if (next == null)
				return current;
			current = next;
		}
		return null;
	}

	/** The path of the iteration: the ids of its development line and of its parent iterations and its own, e.g. "/dl1/rel1/it1". */
	public static String createIterationPath(com.ibm.team.process.common.IIteration iteration, com.ibm.team.workitem.common.IAuditableCommon auditableCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		StringBuilder path = new StringBuilder();
		for (com.ibm.team.process.common.IIteration current = iteration; current != null;) {
			path.insert(0, "/" + current.getId()); //$NON-NLS-1$
			current = current.getParent() == null ? null : auditableCommon.resolveAuditable(current.getParent(), com.ibm.team.workitem.common.model.ItemProfile.ITERATION_DEFAULT, monitor);
		}
		if (iteration.getDevelopmentLine() != null) {
			com.ibm.team.process.common.IDevelopmentLine line = (com.ibm.team.process.common.IDevelopmentLine) auditableCommon.resolveAuditable(iteration.getDevelopmentLine(), com.ibm.team.workitem.common.model.ItemProfile.createFullProfile(com.ibm.team.process.common.IDevelopmentLine.ITEM_TYPE), monitor);
			path.insert(0, "/" + line.getId()); //$NON-NLS-1$
		}
		return path.toString();
	}

	/** The paths of the backlog iterations of the project area's development lines (all its timelines): those without start and end dates. */
	public static java.util.Set<String> getProjectAreaBacklogIterationPaths(com.ibm.team.process.common.IProjectAreaHandle projectArea, com.ibm.team.workitem.common.IAuditableCommon auditableCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		java.util.Set<String> result = new java.util.HashSet<String>();
		com.ibm.team.process.common.IProjectArea area = auditableCommon.resolveAuditable(projectArea, com.ibm.team.workitem.common.model.ItemProfile.PROJECT_AREA_FULL, monitor);
		for (com.ibm.team.process.common.IDevelopmentLineHandle handle : ((team.platform.stubs.internal.ProjectArea) area).<com.ibm.team.process.common.IDevelopmentLineHandle> getListProperty(team.platform.stubs.internal.ProjectArea.DEVELOPMENT_LINES)) {
			com.ibm.team.process.common.IDevelopmentLine line = (com.ibm.team.process.common.IDevelopmentLine) auditableCommon.resolveAuditable(handle, com.ibm.team.workitem.common.model.ItemProfile.createFullProfile(com.ibm.team.process.common.IDevelopmentLine.ITEM_TYPE), monitor);
			for (Object o : findIterations(auditableCommon, line, com.ibm.team.workitem.common.model.ItemProfile.ITERATION_DEFAULT, false, monitor)) {
				com.ibm.team.process.common.IIteration iteration = (com.ibm.team.process.common.IIteration) o;
				if (iteration.getStartDate() == null && iteration.getEndDate() == null)
					result.add(createIterationPath(iteration, auditableCommon, monitor));
			}
		}
		return result;
	}

	/** The path of the iteration of the handle (resolved first). */
	public static String createIterationPath(com.ibm.team.process.common.IIterationHandle iteration, com.ibm.team.workitem.common.IAuditableCommon auditableCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		return createIterationPath(auditableCommon.resolveAuditable(iteration, com.ibm.team.workitem.common.model.ItemProfile.ITERATION_DEFAULT, monitor), auditableCommon, monitor);
	}
}
