/*
 * Renders each work item attribute value as a link to the referenced work item, preceded by its
 * type icon when one can be produced. The handle is resolved with the small profile, and its text
 * comes from WorkItemTextUtilities with the argument 70. The icon comes from the work item type
 * found in the item's project area.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemAttributeMarkupPart extends CollectionAwareAttributeMarkupPart {
	protected void fillValueContent(Object attValue, MarkupBuilder contentBuilder, IProgressMonitor monitor) throws TeamRepositoryException {
		if (attValue instanceof IWorkItemHandle) {
			IWorkItemHandle workItemHandle = (IWorkItemHandle)attValue;
			IWorkItem workItem = (IWorkItem) getAuditableClient().resolveAuditable(workItemHandle, IWorkItem.SMALL_PROFILE, monitor);
			URI uri = toURI(workItem);
			String text = WorkItemTextUtilities.getWorkItemText(workItem, 70);
			URL imageURL = getImageURL(workItem, monitor);
			if (imageURL != null) {
				contentBuilder.image(imageURL.toString(), text);
				contentBuilder.imageLink(uri.toString(), text);
			} else {
				contentBuilder.link(uri.toString(), text);
			}
		} else if (attValue != null) {
			contentBuilder.plain(attValue.toString());
		}	    
	}
	
	/**
	 * Returns null when the type cannot be found or when creating the image URL throws
	 * IOException, which is logged. The caller then writes a plain link.
	 */
	private URL getImageURL(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemType workItemType = getWorkItemCommon().findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
		URL imageURL = null;
		if (workItemType != null) {
			try {
				imageURL = JazzResources.createImageURL(workItemType.getIconURL());
			} catch (IOException e) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.EnumerationAttributeMarkupPart_ERROR_SAVING_TMP_IMG, e);
			}
		} 
		return imageURL; 
	}
}
