/*
 * Renders category attribute values, one at a time through the collection-aware base, as the
 * category's hierarchical name.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public class CategoryAttributeMarkupPart extends CollectionAwareAttributeMarkupPart {

	@Override
	protected void fillValueContent(Object value, MarkupBuilder builder, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (value instanceof ICategoryHandle) {
			ICategoryHandle handle = (ICategoryHandle) value;
			IAuditableClient auditableClient = getAuditableClient();
			IWorkItemClient workItemClient = getWorkItemClient();
			// The handle is resolved with the small profile first because the hierarchical name is
			// computed from the resolved category; permission and not-found failures here are
			// caught by the base class and shown as labels.
			ICategory category = (ICategory) auditableClient.resolveAuditable(handle, ICategory.SMALL_PROFILE,
					monitor);
			String categoryName = workItemClient.resolveHierarchicalName(category, monitor);
			// A null name falls back to the UNASSIGNED label.
			if (categoryName != null) {
				builder.plain(categoryName);
			} else {
				builder.plain(UNASSIGNED);
			}
		} else if (value != null) {
			builder.plain(value.toString());
		}
	}
}
