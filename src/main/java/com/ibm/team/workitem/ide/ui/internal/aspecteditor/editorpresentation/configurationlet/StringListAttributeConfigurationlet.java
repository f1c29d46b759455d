/*
 * Adds an allow-any-value boolean control, stored under the allowAnyValue key, to a string list
 * attribute's settings, after the controls the list configurationlet already builds.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.swt.widgets.Composite;

public class StringListAttributeConfigurationlet extends ListAttributeConfigurationlet {

	protected void createPropertyControls(Composite container) {
		// The inherited list controls are built first, so the new control sits below them.
		super.createPropertyControls(container);
		createAllowAnyValuePropertyControl(container);
	}

	protected void createAllowAnyValuePropertyControl(Composite container) {
		createBooleanControl(container, Messages.StringListAttributeConfigurationlet_ALLOW_ANY_VALUE, 
				Messages.StringListAttributeConfigurationlet_ALLOW_ANY_VALUE_DESCRIPTION, "allowAnyValue", true); //$NON-NLS-1$
	}

}
