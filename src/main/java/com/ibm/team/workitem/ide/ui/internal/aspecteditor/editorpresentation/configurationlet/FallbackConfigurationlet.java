package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;

/**
 * The fallback configuration let for any editor presentation whose
 * type is not known and which hence cannot be configured. This configurationlet
 * will display the raw configuration in a properties viewer.
 *
 */
public class FallbackConfigurationlet extends Configurationlet {

	@Override
	public void createContent(Composite parent) {
		// No separator here; the raw properties viewer fills the content instead.
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		createPropertiesViewer(parent);
	}

}
