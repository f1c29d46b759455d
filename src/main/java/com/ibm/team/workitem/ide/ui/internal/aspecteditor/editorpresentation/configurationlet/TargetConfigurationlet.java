/*
 * Builds a target attribute's settings: a warning message text field and a boolean to disable it,
 * stored under warningMessage and disableWarningMessage.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.swt.widgets.Composite;

public class TargetConfigurationlet extends DefaultAttributeConfigurationlet {

	protected void createPropertyControls(Composite container) {
		createTextField(container, Messages.TargetConfigurationlet_WARNING_MESSAGE, 
				Messages.TargetConfigurationlet_WARNING_MESSAGE_DESCRIPTION, "warningMessage"); //$NON-NLS-1$

		createBooleanControl(container, Messages.TargetConfigurationlet_DISABLE_WARNING_MESSAGE,
				Messages.TargetConfigurationlet_DISABLE_WARNING_MESSAGE_DESCRIPTION, "disableWarningMessage"); //$NON-NLS-1$

	    // The inherited controls are created last here, unlike the sibling classes, so they appear
	    // below the warning fields.
	    super.createPropertyControls(container);
	}
}
