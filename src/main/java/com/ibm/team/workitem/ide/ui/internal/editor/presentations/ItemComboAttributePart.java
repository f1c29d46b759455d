package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 *	A combo attribute part for an attribute of item type.
 */
public class ItemComboAttributePart extends ComboAttributePart {


	/**
	 * Overridden to resolve an item handle to a label via a cached item.
	 * 
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.ComboAttributePart#handleSpecificLabel(org.eclipse.jface.viewers.ViewerLabel,
	 *      java.lang.Object)
	 */
	@Override
	protected void handleSpecificLabel(ViewerLabel viewerLabel, Object element) {
		// Only project area handles get a name here; any other element keeps the label the
		// superclass set. Only the cache is checked, so nothing is fetched while the label is
		// being drawn.
		if (element instanceof IProjectAreaHandle) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) element;
			IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectAreaHandle,
					IAuditableClient.class);	
			IProjectArea projectArea = (IProjectArea) auditableClient.findCachedAuditable(
					projectAreaHandle, ItemProfile.PROJECT_AREA_DEFAULT);
			// A null result means the area is not cached yet, and the label is left as it was.
			if (projectArea != null) // We know the name now so we can set it on the label
				viewerLabel.setText(projectArea.getName());
		}	
	}
}
