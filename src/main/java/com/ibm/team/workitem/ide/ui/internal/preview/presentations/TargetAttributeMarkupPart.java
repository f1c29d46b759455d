/*
 * Renders one iteration attribute value each time fillValueContent is called, shown as the
 * resolved iteration's label in plain text.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Read-only presenter for an iteration attribute of a work item
 */

public class TargetAttributeMarkupPart extends CollectionAwareAttributeMarkupPart {
	
	protected void fillValueContent(Object attValue, MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		// Handles are resolved with the default iteration profile, and a null result writes
		// nothing. Non-handle values fall back to their string form.
		if (attValue instanceof IIterationHandle) {
			IIterationHandle iterationHandle = (IIterationHandle)attValue;
			IAuditableClient auditableClient = getAuditableClient();
			IIteration iteration = (IIteration)auditableClient.resolveAuditable(iterationHandle, ItemProfile.ITERATION_DEFAULT, monitor);
			if (iteration != null) {
				contentBuilder.plain(iteration.getLabel());
			}
		} else if (attValue != null) {
			contentBuilder.plain(attValue.toString());
		}	    
	}
}
