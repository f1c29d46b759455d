/*
 * Labels each SharedTemplate row with its name and an icon chosen by its status severity. OK gets
 * the plain template icon, WARNING gets the template icon with a warning overlay, and every other
 * severity gets the template icon with an error overlay. Images come from a LocalResourceManager
 * owned by this provider, which dispose releases before the superclass cleanup.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.templates;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;

public class SharedTemplateLabelProvider extends CellLabelProvider {

	private final OverlayIcon fTemplateWithError;

	private final OverlayIcon fTemplateWithWarning;

	private ResourceManager fResourceManager;

	public SharedTemplateLabelProvider() {
		fTemplateWithError = new OverlayIcon(ImagePool.WORKITEM_TEMPLATE_ICON, new ImageDescriptor[] { null, com.ibm.team.workitem.ide.ui.internal.ImagePool.ERROR_OVR }, //
				SWT.TOP | SWT.LEFT);
		fTemplateWithWarning = new OverlayIcon(ImagePool.WORKITEM_TEMPLATE_ICON, new ImageDescriptor[] { null, com.ibm.team.workitem.ide.ui.internal.ImagePool.WARNING_OVR }, //
				SWT.TOP | SWT.LEFT);
		// Not tied to any control, so it lives until dispose is called.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}

	public boolean isLabelProperty(Object element, String property) {
		// Every property except PROPERTY_NAME counts as affecting the label. An update that names
		// only "name" does not relabel the row; an update that names any other property does.
		return !SharedTemplate.PROPERTY_NAME.equals(property);
	}

	public void update(ViewerCell cell) {
		if (cell.getElement() instanceof SharedTemplate) {
			SharedTemplate sharedTemplate = (SharedTemplate) cell.getElement();
			cell.setText(sharedTemplate.getName());
			if (sharedTemplate.getStatus().getSeverity() == IStatus.OK) {
				cell.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.WORKITEM_TEMPLATE_ICON));
			} else if (IStatus.WARNING == sharedTemplate.getStatus().getSeverity()) {
				cell.setImage(JazzResources.getImageWithDefault(fResourceManager, fTemplateWithWarning));
			} else {
				cell.setImage(JazzResources.getImageWithDefault(fResourceManager, fTemplateWithError));
			}
		}
	}

	public void dispose() {
		fResourceManager.dispose();
		super.dispose();
	}
}
