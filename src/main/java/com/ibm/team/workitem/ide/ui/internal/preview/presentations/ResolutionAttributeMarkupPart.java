/*
 * Shows a work item's resolution only when its workflow says resolutions are shown for the item's
 * current state. The workflow info supplies both the display name and the icon URL for the
 * resolution identifier. getLocalUrl then turns that icon URL into one the builder can reference.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Read-only viewer for a Resolution attribute in a Work Item
 */

public class ResolutionAttributeMarkupPart extends PresentationMarkupPart {

	public void fillPartName(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		contentBuilder.plain(Messages.ResolutionAttributeMarkupPart_RESOLUTION);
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
	 * Internal fill
	 */
	private void internalFillPartContent(MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient = getWorkItemClient();
		// A null workflow info leaves the part empty, since every later step reads from it.
		IWorkflowInfo workflowInfo = workItemClient.findWorkflowInfo(getItem(), monitor);
		Identifier<IState> currentState = getItem().getState2();

		if (workflowInfo != null) {
			
			boolean showResolution = workflowInfo.getShowResoution(currentState);
			
			if (showResolution) {
				
				Identifier<IResolution> resolution = getItem().getResolution2();
				String resolutionName = workflowInfo.getResolutionName(resolution);
				
				// The name falls back from the workflow name to the raw identifier string, and to
				// an empty string when the item has no resolution at all.
				if (resolutionName == null) {
					if (resolution != null) {
						resolutionName = resolution.getStringIdentifier();
					}
					else {
						resolutionName = "";  //$NON-NLS-1$
					}
				}
				
				URL imageUrl = workflowInfo.getResolutionIconName(resolution);
				if (imageUrl != null) {
					contentBuilder.image(getLocalUrl(imageUrl), resolutionName);
					contentBuilder.imageLabel(resolutionName);
				}
				else {
					contentBuilder.plain(resolutionName);
				}
			}
		}
	}
	
	/**
	 * The icon URL passes through a WorkItemUI image descriptor and back out through
	 * JazzResources, ending in the conforming form the builder receives.
	 */
	private String getLocalUrl(URL url) {
		ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(url);
		url = JazzResources.createURL(imageDescriptor);
		return JazzResources.getConformingURL(url);
	}
}
