// Stand-in for the team platform's process container working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

public interface IProcessContainerWorkingCopy {

	/** The project area (or team area) whose process is edited. */
	IProcessItem getUnderlyingProcessItem();

	/** The XML source of the process specification being edited. */
	IDocument getProcessSpecification();

	void save(IProgressMonitor monitor) throws TeamRepositoryException;

	boolean isDisposed();

	/** The files stored with the process container (icons, templates, scripts). */
	IProcessAttachmentsWorkingCopy getProcessAttachments();
}
