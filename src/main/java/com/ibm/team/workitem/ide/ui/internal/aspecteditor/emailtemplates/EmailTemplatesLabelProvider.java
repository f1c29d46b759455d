/*
 * Labels the rows of the email template table. Each EmailTemplate cell shows the template name, or
 * empty text when the name is null, along with a fixed query icon; cells for other elements are
 * left unchanged.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplate;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class EmailTemplatesLabelProvider extends CellLabelProvider {
	private static final ImageDescriptor QUERY_ICON = ImagePool.QUERY_ICON;
	/**
	 * A local manager layered over the shared JFace resources; images created through it are
	 * released when dispose runs.
	 */
	private ResourceManager fResourceManager;
	
    public EmailTemplatesLabelProvider() {
    	fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    }

	public void update(ViewerCell cell) {
		if (cell.getElement() instanceof EmailTemplate) {			
			EmailTemplate template = (EmailTemplate) cell.getElement();			
			String name = template.getName(); 			
			cell.setText(name != null ? name : ""); //$NON-NLS-1$
			ImageDescriptor imageDescriptor = QUERY_ICON;
			// The image is obtained through the local manager, so dispose below releases it when
			// the viewer is done.
			cell.setImage(JazzResources.getImageWithDefault(fResourceManager, imageDescriptor));
		}
	}

	@Override
	public void dispose() {
		fResourceManager.dispose();
		super.dispose();
	}
}
