/*
 * Builds the input for a work item type selection control. It looks up the work item client for
 * the project area, fetches that area's work item types, and returns their identifiers as a list
 * of strings in the order the client returned them.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides the input values for a Type selection control within a Query Editor
 */
public class TypeInputProvider implements IInputProvider {

	public Object createInput(IProjectAreaHandle projectArea, Collection<Object> requiredValues, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
		// A TeamRepositoryException raised while fetching the types propagates to the caller.
		List<IWorkItemType> types = workItemClient.findWorkItemTypes(projectArea, monitor);
		// Sized to the type count; the control's values are the identifiers, not the type objects.
		ArrayList<String> typeIdentifiers = new ArrayList<String>(types.size()); 
		for (IWorkItemType workItemType : types) {
			typeIdentifiers.add(workItemType.getIdentifier());
		}
		return typeIdentifiers;
	}
}
