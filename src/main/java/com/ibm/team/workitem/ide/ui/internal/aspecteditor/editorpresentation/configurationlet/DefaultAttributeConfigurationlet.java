/*
 * Lays out the shared panel for attribute presentations: a two-column grid and separator, then
 * property controls from createPropertyControls. Subclasses extend that hook, calling super before
 * or after their own controls, to add settings in a chosen place.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Configurationlet for attributes with no specific configuration options.
 *
 */
public class DefaultAttributeConfigurationlet extends Configurationlet {

	/**
	 * Final, so every subclass keeps the same grid and separator and can only change what
	 * createPropertyControls adds.
	 */
	@Override
	public final void createContent(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        data.verticalIndent = 10;
        spacer.setLayoutData(data);

		createPropertyControls(parent);
	}

	/**
	 * Default controls, in order: read-only, label visibility, visibility; overrides that call
	 * super first append below these.
	 */
	protected void createPropertyControls(Composite parent) {
		createReadonlyPropertyControl(parent);
		createLabelVisiblePropertyControl(parent);
		createVisibilityControls(parent);
	}

}
