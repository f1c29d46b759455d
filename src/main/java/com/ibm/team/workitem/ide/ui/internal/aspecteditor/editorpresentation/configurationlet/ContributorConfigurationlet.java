/*
 * Builds the contributor attribute settings panel: a separator, a text field saved under
 * warningMessage, then the read-only, label-visibility and visibility controls from
 * Configurationlet, in that order.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Configurationlet for contributor attributes.
 *
 */
public class ContributorConfigurationlet extends Configurationlet {

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		// Spans both grid columns and is pushed 10 pixels down to set the property controls apart
		// from what is above.
		Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        data.verticalIndent = 10;
        spacer.setLayoutData(data);

		// The text field comes first, so it sits directly under the separator.
		createTextField(parent, Messages.ContributorConfigurationlet_WARNING_MESSAGE, Messages.ContributorConfigurationlet_WARNING_MESSAGE_DESCRIPTION, "warningMessage"); //$NON-NLS-1$
		createReadonlyPropertyControl(parent);
		createLabelVisiblePropertyControl(parent);
		createVisibilityControls(parent);
	}

}
