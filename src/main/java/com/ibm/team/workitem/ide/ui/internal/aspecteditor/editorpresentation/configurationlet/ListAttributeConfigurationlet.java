/*
 * Adds a numRows number field after the default attribute controls; subclasses for item and
 * enumeration lists build on this order.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.swt.widgets.Composite;

/**
 * List presentation part configuration
 *
 */
public class ListAttributeConfigurationlet extends DefaultAttributeConfigurationlet {

	@Override
	protected void createPropertyControls(Composite parent) {
		super.createPropertyControls(parent);
		// Appended after super, so the size field follows the read-only, label and visibility
		// controls.
		createSizePropertyControl(parent);
	}

	protected void createSizePropertyControl(Composite parent) {
		createNumberField(parent, Messages.ListAttributeConfigurationlet_SIZE_LABEL, Messages.ListAttributeConfigurationlet_SIZE_DESCRIPTION, "numRows", 0, 50, 1, 0); //$NON-NLS-1$
	}

}
