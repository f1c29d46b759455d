// Stand-in for the team platform's queryable attribute factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.expression;

import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;

public interface IQueryableAttributeFactory {

	/** The attributes of the project area's items that queries can use (a new, modifiable list). */
	List<IQueryableAttribute> findAllAttributes(IProjectAreaHandle projectArea, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The attribute with the identifier, or null. */
	IQueryableAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException;
}
