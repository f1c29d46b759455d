/*
 * Renders a boolean attribute as a checked or unchecked checkbox icon taken from the
 * com.ibm.team.workitem.rcp.ui bundle, and falls back to the value's text when it is not a
 * Boolean, such as the default returned when the item has no value.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public class BooleanAttributeMarkupPart extends AttributeMarkupPart {

	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object value = getNonNullAttributeValue(monitor);
		if (value instanceof Boolean) {
			// If the icon URL cannot be built the error is logged and nothing is written; the
			// empty third argument is the image's alt text.
			try {
				if (((Boolean) value).booleanValue()) {
					builder.image(JazzResources.createImageURL("com.ibm.team.workitem.rcp.ui", "icons/obj16/checkbox_checked.gif").toString(), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				} else {
					builder.image(JazzResources.createImageURL("com.ibm.team.workitem.rcp.ui", "icons/obj16/checkbox_unchecked.gif").toString(), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			} catch (IOException e) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.BooleanAttributeMarkupPart_ERROR_SAVING_TMP_IMG, e);
			}
		} else if (value != null) {
			builder.plain(value.toString());
		}
	}

}
