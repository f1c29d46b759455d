package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.swt.widgets.Composite;

/**
 * Used when there is no configuration at all for a line.
 */
public class NoConfigurationlet extends Configurationlet {

	/**
	 * This configuration adds no controls, so the parent composite is left empty.
	 */
	@Override
	public void createContent(Composite parent) {
		// do nothing
	}

}
