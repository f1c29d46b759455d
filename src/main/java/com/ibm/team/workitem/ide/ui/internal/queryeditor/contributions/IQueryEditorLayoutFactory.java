package com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;

/**
 * This is the abstract builder layout for the query editor.
 */
public interface IQueryEditorLayoutFactory {

	/**
	 * Returns the pages for the query editor, in the order they are added.
	 */
	List<IEditorPart> createPages();

	/**
	 * Creates the form part registered under the given identifier.
	 */
	TeamFormPart createPart(String id);
	
	// Initializes the working copy of a new query descriptor.
	public void initializeNewQuery(IQueryDescriptorWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException;

}
