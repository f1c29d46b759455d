// Stand-in for the team platform's work item label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.graphics.Image;

/** Labels a work item with its id and summary ("6: Release dialog forgets the date") and the icon of its type. */
public class WorkItemLabelProvider extends org.eclipse.jface.viewers.LabelProvider {

	private LocalResourceManager fResources;

	@Override
	public String getText(Object element) {
		if (element instanceof IWorkItem) {
			IWorkItem workItem = (IWorkItem) element;
			String summary = workItem.getHTMLSummary() == null ? "" : workItem.getHTMLSummary().getPlainText(); //$NON-NLS-1$
			return workItem.getId() + ": " + summary; //$NON-NLS-1$
		}
		return super.getText(element);
	}

	/** The icon of the work item's type, or the plain work item icon when the type has none; null for other elements. */
	@Override
	public Image getImage(Object element) {
		if (!(element instanceof IWorkItem))
			return null;
		IWorkItem workItem = (IWorkItem) element;
		ImageDescriptor descriptor = ImagePool.WORKITEM_TITLE;
		if (workItem.getOrigin() instanceof ITeamRepository && workItem.getProjectArea() != null) {
			IWorkItemClient client = (IWorkItemClient) ((ITeamRepository) workItem.getOrigin()).getClientLibrary(IWorkItemClient.class);
			IWorkItemType type = client.findCachedWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType());
			if (type != null && type.getIconURL() != null)
				descriptor = ImageDescriptor.createFromURL(type.getIconURL());
		}
		if (fResources == null)
			fResources = new LocalResourceManager(JFaceResources.getResources());
		Image image = (Image) fResources.get(descriptor);
		return image != null ? image : (Image) fResources.get(ImagePool.WORKITEM_TITLE);
	}

	@Override
	public void dispose() {
		if (fResources != null) {
			fResources.dispose();
			fResources = null;
		}
		super.dispose();
	}
}
