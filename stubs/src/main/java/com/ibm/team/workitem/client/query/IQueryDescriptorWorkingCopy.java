// Stand-in for the team platform's query descriptor working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.query;

import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

public interface IQueryDescriptorWorkingCopy {

	/** The query being edited (changes to it are reported to the listeners). */
	IQueryDescriptor getQueryDescriptor();

	/** The conditions, columns and sort order being edited. */
	EditableStatement getEditableStatement();

	void addListener(IWorkingCopyListener listener);

	void removeListener(IWorkingCopyListener listener);

	/** Whether there are changes that were not saved. */
	boolean isDirty();

	void save(IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves a new query with the given name and this one's conditions (and sharing, if asked), and returns it. */
	IQueryDescriptorHandle saveCopy(String name, boolean copyAssociations, IProgressMonitor monitor) throws TeamRepositoryException;
}
