// Stand-in for the team platform's query result (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.query;

import com.ibm.team.repository.common.TeamRepositoryException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IQueryResult<T> {

	void setLimit(int limit);

	void setPageSize(int pageSize);

	boolean hasNext(IProgressMonitor monitor) throws TeamRepositoryException;

	T next(IProgressMonitor monitor) throws TeamRepositoryException;

	int getTotalSize(IProgressMonitor monitor) throws TeamRepositoryException;
}
