package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;

/**
 * Labels a configured rule (a condition or other value provider configuration) the way the value
 * provider editor shows it: its label and the icon of its provider.
 */
public class ConfigurationLabelProvider {

	public static String getText(IConfiguration configuration) {
		if (configuration == null)
			return ""; //$NON-NLS-1$
		// When there is no label, the identifier is shown instead.
		return configuration.getLabel() != null ? configuration.getLabel() : configuration.getIdentifier();
	}

	public static Image getImage(IConfiguration configuration, ResourceManager resourceManager) {
		URL iconURL = configuration != null ? configuration.getIconURL() : null;
		// A configuration without an icon URL gets no image, and null is returned.
		if (iconURL == null)
			return null;
		return JazzResources.getImageWithDefault(resourceManager, WorkItemUI.getImageDescriptor(iconURL));
	}
}
