/*
 * Builds a control's input object from a project area and the condition's current values under a
 * progress monitor; repository failures are thrown as TeamRepositoryException.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInputProvider {

	Object createInput(IProjectAreaHandle projectArea, Collection<Object> values, IProgressMonitor monitor) throws TeamRepositoryException;
	
}
