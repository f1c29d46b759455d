/*
 * Abstract base for the parts that layouts fetch by kind; each writes a presentation's label
 * through fillPartName and its value through fillPartContent into a MarkupBuilder.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class MarkupPart {
	
	/**
	 * Localized texts from Messages that subclasses can write for unassigned, not-permitted or
	 * not-found values.
	 */
	protected static final String UNASSIGNED	= Messages.MarkupPart_UNASSIGNED; 
	protected static final String NO_PERMISSION = Messages.MarkupPart_NO_PERMISSION; 
	protected static final String NOT_FOUND = Messages.MarkupPart_NOT_FOUND; 

	public abstract void fillPartName(MarkupBuilder builder, IProgressMonitor monitor)
		throws TeamRepositoryException;

	public abstract void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor)
		throws TeamRepositoryException;

}
