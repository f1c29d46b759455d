/*
 * Adds a row-count number field, stored under numRows, below the default attribute controls for a
 * text attribute.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.swt.widgets.Composite;

public class TextAttributeConfigurationlet extends DefaultAttributeConfigurationlet {
	
	protected void createPropertyControls(Composite container) {
		super.createPropertyControls(container);
		createSizePropertyControl(container);
	}

	protected void createSizePropertyControl(Composite container) {
        // Uses the list configurationlet's size label and description messages rather than
        // text-specific ones.
        createNumberField(container, Messages.ListAttributeConfigurationlet_SIZE_LABEL, 
				Messages.ListAttributeConfigurationlet_SIZE_DESCRIPTION, "numRows", 0, 50, 1, 0); //$NON-NLS-1$
	}

}
