/*
 * Labels each predefined query in the queries table with its name and a query icon that carries a
 * warning or error overlay according to its status severity. The tooltip is the status message.
 * The overlay descriptors are built once in the constructor, and every image comes from a local
 * resource manager that dispose releases.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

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

/**
 * Label provider for predefined queries in the queries section table.
 */
public class PredefinedQueryLabelProvider extends CellLabelProvider {

	private static final ImageDescriptor QUERY_ICON = ImagePool.QUERY_ICON;

	/**
	 * Built once, so every row with the same severity passes the same descriptor instance to the
	 * resource manager.
	 */
	private OverlayIcon fQueryWithWarning;
	private OverlayIcon fQueryWithError;

	private ResourceManager fResourceManager;
	
	public PredefinedQueryLabelProvider() {
		
		// 16512 is the overlay placement style passed to OverlayIcon
		fQueryWithWarning = new OverlayIcon(QUERY_ICON, new ImageDescriptor[] { null, com.ibm.team.workitem.ide.ui.internal.ImagePool.WARNING_OVR }, 16512);
		fQueryWithError = new OverlayIcon(QUERY_ICON, new ImageDescriptor[] { null, com.ibm.team.workitem.ide.ui.internal.ImagePool.ERROR_OVR }, 16512);

		// This manager has no owner control, so its images are released only when dispose runs.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Only a "desc" change leaves the label as it is; every other property, and a null
		// property, causes the row to be relabeled.
		return ! "desc".equals(property); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
	 */
	public void update(ViewerCell cell) {
	
		// Cells whose element is not a PredefinedQuery are left unchanged.
		if (cell.getElement() instanceof PredefinedQuery) {
			
			PredefinedQuery predefinedQuery = (PredefinedQuery) cell.getElement();

			String name = predefinedQuery.getName();
			// A null name shows as an empty cell instead of being passed to setText.
			cell.setText(name != null ? name : ""); //$NON-NLS-1$

			ImageDescriptor imageDescriptor = getImageDescriptor(predefinedQuery.getStatus());
			cell.setImage(JazzResources.getImageWithDefault(fResourceManager, imageDescriptor));
			
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipText(java.lang.Object)
	 */
	public String getToolTipText(Object element) {

		if (element instanceof PredefinedQuery) {
			PredefinedQuery predefinedQuery = (PredefinedQuery) element;
			// The tooltip is the same status message the details section shows.
			return predefinedQuery.getStatus().getMessage();
		}
		return super.getToolTipText(element);
	}
	
	private ImageDescriptor getImageDescriptor(IStatus status) {
		
		// Only WARNING and ERROR get overlays; OK, INFO and CANCEL show the plain query icon.
		switch (status.getSeverity()) {
	
			case IStatus.WARNING:
				return fQueryWithWarning;
			
			case IStatus.ERROR:
				return fQueryWithError;
			
		}
		
		return QUERY_ICON;
	}

	public void dispose() {
		
		// Frees every image created in update before the base class cleans up.
		fResourceManager.dispose();
		super.dispose();
	}
}
