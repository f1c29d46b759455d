/*
 * Lays out the panel for presentation parts with no settings of their own: a two-column grid, a
 * separator, then only the label-visibility and visibility controls.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Default presentation part configurationlet.
 *
 */
public class DefaultPresentationConfigurationlet extends Configurationlet {

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        data.verticalIndent = 10;
        spacer.setLayoutData(data);

		// No read-only control here, unlike the attribute configurationlets.
		createLabelVisiblePropertyControl(parent);
		createVisibilityControls(parent);
	}

}
