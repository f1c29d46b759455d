package com.ibm.team.workitem.ide.ui.internal.editor.calm;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

/**
 * Dialog that creates or picks items and hands back references to them.
 */
public interface IItemReferenceDialog {

	/**
	 * Open the dialog
	 * @return the dialog's return code
	 * @throws TeamRepositoryException
	 */
	public int open() throws TeamRepositoryException;
	
	/**
	 * Return the created references.
	 * @return a collection of new references
	 */
	public Collection<IURIReference> getReferences();
}
