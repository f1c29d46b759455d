/*
 * Shows a work item's current workflow state in the preview, with its icon when the workflow
 * provides one. One workflow info lookup supplies both the state name and the icon URL, and
 * without workflow info nothing is written. Unlike the resolution part, no visibility check is
 * made first.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Read-only viewer for a state attribute in a work item
 */

public class StateAttributeMarkupPart extends PresentationMarkupPart {

	public void fillPartName(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		contentBuilder.plain(Messages.StateAttributeMarkupPart_STATE);
	}
	
	@Override
	public void fillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			internalFillPartContent(contentBuilder, monitor);
		} catch (TeamRepositoryException e) {
			handleException(contentBuilder, e);
		}
	}
	

	/**
	 * Internal fill content
	 */
	private void internalFillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient = getWorkItemClient();
		IWorkflowInfo workflowInfo = workItemClient.findWorkflowInfo(getItem(), monitor);
		
		Identifier<IState> currentState = getItem().getState2();

		if (workflowInfo != null) {
			String stateName = workflowInfo.getStateName(currentState);
			// The name falls back from the workflow name to the state identifier string, and to an
			// empty string when the item has no state.
			if (stateName == null) {
				if (currentState != null) {
					stateName = currentState.getStringIdentifier();
				}
				else {
					stateName = ""; //$NON-NLS-1$
				}
			}
			URL imageUrl = workflowInfo.getStateIconName(currentState);
			// With an icon, both the image and an image label carry the name; without one the name
			// is written as plain text.
			if (imageUrl != null) {
				contentBuilder.image(getLocalUrl(imageUrl), stateName);
				contentBuilder.imageLabel(stateName);
			}
			else {
				contentBuilder.plain(stateName);
			}
		}
	}
	
	/**
	 * Converts the workflow icon URL through a WorkItemUI image descriptor into the conforming URL
	 * form used for image markup.
	 */
	private String getLocalUrl(URL url) {
		ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(url);
		url = JazzResources.createURL(imageDescriptor);
		return JazzResources.getConformingURL(url);
	}
}
