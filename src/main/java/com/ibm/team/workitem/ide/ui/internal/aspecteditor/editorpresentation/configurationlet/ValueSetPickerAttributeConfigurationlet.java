/*
 * Lays out a value set picker's settings in a two-column grid: a separator across both columns,
 * then read-only, allow-any-value, label-visible and visibility controls. It extends
 * Configurationlet directly, so it builds its own control list rather than inheriting a default
 * set.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ValueSetPickerAttributeConfigurationlet extends Configurationlet {

    public void createContent(Composite comp) {
        comp.setLayout(
                GridLayoutFactory.fillDefaults().numColumns(2).create());

		// The separator spans both columns, grabs horizontal but not vertical space, and gets a
		// 10-pixel top indent to set it apart from content above.
		Label spacer = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd.verticalIndent = 10;
		spacer.setLayoutData(gd);
		
        createPropertyControls(comp);
    }

	/**
	 * The order of these calls is the on-screen order of the rows.
	 */
	protected void createPropertyControls(Composite container) {
		createReadonlyPropertyControl(container);
		createAllowAnyValuePropertyControl(container);
		createLabelVisiblePropertyControl(container);
		createVisibilityControls(container);
	}

	protected void createAllowAnyValuePropertyControl(Composite container) {
		createBooleanControl(container, Messages.ValueSetPickerConfigurationlet_ALLOW_ANY_VALUE,
				Messages.ValueSetPickerConfigurationlet_ALLOW_ANY_VALUE_DESCRIPTION, "allowAnyValue"); //$NON-NLS-1$
	}
}
