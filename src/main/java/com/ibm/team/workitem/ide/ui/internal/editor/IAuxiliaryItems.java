package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;

import java.util.List;

/**
 * Interface for finding information about auxiliary items not part of an 
 * editor (see {@link WorkItemEditorInput}).
 */
public interface IAuxiliaryItems {
	/**
	 * Returns the project links known for the given project area.
	 */
	List<IProjectLink> getProjectLinks(IProjectAreaHandle projectArea);
}
