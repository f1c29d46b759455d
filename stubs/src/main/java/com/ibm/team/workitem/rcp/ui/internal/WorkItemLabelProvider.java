// Stand-in for the team platform's work item label provider (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Labels a work item with its id and summary ("6: Release dialog forgets the date") and the icon of its type.
 * Once it has labeled a work item of a repository, its listeners hear of each work item stored there (the stored
 * items are the event's elements), as their labels may have changed.
 */
public class WorkItemLabelProvider extends org.eclipse.jface.viewers.LabelProvider {

	private LocalResourceManager fResources;
	private final Set<ITeamRepository> fRepositories = new HashSet<ITeamRepository>();
	private final ISharedItemChangeListener fItemListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			Object[] items = new Object[events.size()];
			for (int i = 0; i < items.length; i++)
				items[i] = ((ISharedItemChangeEvent) events.get(i)).getSharedItem();
			fireLabelProviderChanged(new LabelProviderChangedEvent(WorkItemLabelProvider.this, items));
		}
	};

	private void listen(IWorkItem workItem) {
		if (workItem.getOrigin() instanceof ITeamRepository && fRepositories.add((ITeamRepository) workItem.getOrigin()))
			((ITeamRepository) workItem.getOrigin()).itemManager().addItemChangeListener(IWorkItem.ITEM_TYPE, fItemListener);
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IWorkItem) {
			IWorkItem workItem = (IWorkItem) element;
			listen(workItem);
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
		listen(workItem);
		ImageDescriptor descriptor = ImagePool.WORKITEM_TITLE;
		if (workItem.getOrigin() instanceof ITeamRepository && workItem.getProjectArea() != null) {
			IWorkItemClient client = (IWorkItemClient) ((ITeamRepository) workItem.getOrigin()).getClientLibrary(IWorkItemClient.class);
			IWorkItemType type = client.findCachedWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType());
			if (type != null && type.getIconURL() != null)
				descriptor = ImageDescriptor.createFromURL(type.getIconURL());
		}
		if (fResources == null)
			fResources = new LocalResourceManager(JFaceResources.getResources());
		Image image = fResources.get(descriptor);
		return image != null ? image : fResources.get(ImagePool.WORKITEM_TITLE);
	}

	@Override
	public void dispose() {
		if (fResources != null) {
			fResources.dispose();
			fResources = null;
		}
		for (ITeamRepository repository : fRepositories)
			repository.itemManager().removeItemChangeListener(IWorkItem.ITEM_TYPE, fItemListener);
		fRepositories.clear();
		super.dispose();
	}
}
