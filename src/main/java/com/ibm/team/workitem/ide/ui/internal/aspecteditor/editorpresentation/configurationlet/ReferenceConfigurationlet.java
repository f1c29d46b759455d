/*
 * Builds a panel with a separator, a combo box for choosing a link endpoint, and the shared label
 * and visibility controls. createContent must run first, because setupValidation and isValid both
 * use the combo it sets. The dialog is invalid while the placeholder entry is selected.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.AddEditPresentationDialog;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ReferenceConfigurationlet extends Configurationlet {

	/**
	 * Set by createContent and null until then.
	 */
	private DecoratedCombo fLinkTypeCombo;

	@Override
	public void createContent(Composite parent) {

		// Spacer:
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.verticalIndent = 10;
		spacer.setLayoutData(data);

		// select link types
		final String nullValue = Messages.ReferenceConfigurationlet_UNCONFIGURED_LINK_TYPE;
		// Maps endpoint XML strings to display names. Unlike the quick information panel, the
		// placeholder is not put into this map; it is only passed to createComboBox.
		Map<String, String> valueSet = AspectEditorUtil.getEndPointXMLStringsToDisplayNames();
		fLinkTypeCombo = createComboBox(parent, Messages.ReferenceConfigurationlet_LINK_TYPE, 
				Messages.ReferenceConfigurationlet_LINK_TYPE_DESCRIPTION, "endpointId", //$NON-NLS-1$
				valueSet, nullValue);

		// These controls follow the combo box in the same two-column grid.
		createLabelVisiblePropertyControl(parent);
		createVisibilityControls(parent);
	}

	@Override
	public void setupValidation(final AddEditPresentationDialog dialog) {
		// Each selection change makes the dialog validate again.
		fLinkTypeCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				dialog.validate();
			}
		});
	}

	/**
	 * Ensure that link type is specified
	 * 
	 * @return status
	 */
	@Override
	public IStatus isValid() {
		Object linkType = fLinkTypeCombo.getValue();
		// Returns an error status while the placeholder is chosen. Any other value yields OK.
		if (Messages.ReferenceConfigurationlet_UNCONFIGURED_LINK_TYPE.equals(linkType)) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
					Messages.ReferenceConfigurationlet_LINK_TYPE_UNCONFIGURED);
		}

		return Status.OK_STATUS;
	}

}
