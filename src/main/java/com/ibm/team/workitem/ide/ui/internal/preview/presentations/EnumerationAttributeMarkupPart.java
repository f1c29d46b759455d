/*
 * Renders an enumeration-style work item attribute. An Identifier literal goes to fillLiteral, the
 * work item type (stored as a String) is shown with its icon and display name, and any other
 * non-null value is written as plain text. Repository failures are passed to handleException
 * instead of being thrown.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

public class EnumerationAttributeMarkupPart extends AttributeMarkupPart {

	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			internalFillPartContent(builder, monitor);
		} catch (TeamRepositoryException e) {
			handleException(builder, e);
		}
	}

	private void internalFillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		Object value = getNonNullAttributeValue(monitor);
        if (value instanceof Identifier) {
        	fillLiteral(builder, (Identifier) value, monitor);
        } else if (value instanceof String && getAttribute().getIdentifier().equals(IWorkItem.TYPE_PROPERTY)) {
        	IAuditableClient auditableClient = getAuditableClient();
        	IWorkItemClient workItemService = getWorkItemClient();
        	// The project area is resolved from its handle because the type lookup below takes the
        	// resolved project area.
        	IProjectArea projectArea = (IProjectArea) auditableClient.resolveAuditable(getItem().getProjectArea(), ItemProfile.PROJECT_AREA_DEFAULT, monitor);
        	// if there's a type that's not found in its namespace, then
        	// we will report that type.
        	String type = (String)value;
			// The lookup runs with a null monitor. A null result writes the stored type id as
			// plain text.
			IWorkItemType workItemType = workItemService.findWorkItemType(projectArea, type, null);
			if (workItemType != null) {
				try {
					// With no icon URL, only the display name is written. An IOException while
					// creating the image URL is logged, and nothing is written for the value.
					URL iconURL = JazzResources.createImageURL(workItemType.getIconURL());
					if (iconURL != null) {
				        builder.image(iconURL.toString(), workItemType.getDisplayName());
				        builder.imageLabel(workItemType.getDisplayName());
					} else {
						builder.plain(workItemType.getDisplayName());
					}
				} catch (IOException e) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.EnumerationAttributeMarkupPart_ERROR_SAVING_TMP_IMG, e);
				}
			} else {
				builder.plain(type);
			}
		} else if (value != null) {
            builder.plain(value.toString());
        }
	}
}
