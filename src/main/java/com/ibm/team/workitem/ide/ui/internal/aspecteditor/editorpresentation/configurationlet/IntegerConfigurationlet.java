/*
 * Adds a doNotFormat checkbox after the default attribute controls for integer presentations.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.swt.widgets.Composite;

/**
 * Integer Presentation configuration
 *
 */
public class IntegerConfigurationlet extends DefaultAttributeConfigurationlet {

	@Override
	protected void createPropertyControls(Composite parent) {
		super.createPropertyControls(parent);
		createIntegerPropertyControls(parent);
	}

	/**
	 * Placed after the base controls because createPropertyControls calls super first.
	 */
	private void createIntegerPropertyControls(Composite parent) {
		createBooleanControl(parent, Messages.IntegerConfigurationLet_DO_NOT_FORMAT, Messages.IntegerConfigurationLet_DO_NOT_FORMAT_DESCRIPTION, "doNotFormat"); //$NON-NLS-1$

	}

}
