/*
 * Builds a panel with a separator and a combo box for choosing a quick information configuration.
 * The combo offers the ids of the quick information entries read from the configuration data, plus
 * a localized placeholder that stands for no choice. createContent must run before setupValidation
 * and isValid, because both use the combo it creates. The dialog stays invalid while the
 * placeholder is selected.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.AddEditPresentationDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation.Quickinformation;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.quickinformation.QuickinformationAspectManager;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.HashMap;
import java.util.List;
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

/**
 * Used for quickinfo contributed elements
 */
public class QuickInformationConfigurationlet extends Configurationlet {

	/**
	 * Set by createContent and null until then.
	 */
	private DecoratedCombo fQuickInformationCombo;

	@Override
	public void createContent(Composite parent) {
		// Spacer:
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.verticalIndent = 10;
		spacer.setLayoutData(data);

		// select quickinformation
		final String nullValue = Messages.QuickInformationConfigurationlet_UNCONFIGURED_QUICK_INFO;
		// Each entry maps an id to itself, so the combo shows the ids as they are. Duplicate ids
		// collapse into one entry, because put replaces the earlier mapping.
		Map<String, String> valueSet = new HashMap<String, String>();
		valueSet.put(nullValue, nullValue);
		// Passes the configuration data stored under this configuration id to
		// readQuickinformations, and lists one id for each entry returned.
		List<Quickinformation> quickinformations = QuickinformationAspectManager
				.readQuickinformations(getConfigurationData("com.ibm.team.workitem.editor.configuration.quickinformationconfiguration")); //$NON-NLS-1$
		for (Quickinformation q : quickinformations) {
			valueSet.put(q.getId(), q.getId());
		}
		fQuickInformationCombo = createComboBox(parent, Messages.QuickInformationConfigurationlet_QUICK_INFO_CONFIGURATION,
				Messages.QuickInformationConfigurationlet_QUICK_INFO_CONFIGURATION_DESCRIPTION, "quickinformationConfiguration", //$NON-NLS-1$
				valueSet, nullValue);

	}

	@Override
	public void setupValidation(final AddEditPresentationDialog dialog) {
		// Each selection change makes the dialog validate again, which calls isValid on the new
		// selection.
		fQuickInformationCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				dialog.validate();
			}
		});
	}

	/**
	 * Ensure that quick info configuration is specified
	 * 
	 * @return status
	 */
	@Override
	public IStatus isValid() {
		Object quickInfoConfig = fQuickInformationCombo.getValue();
		// The check compares text, so any value equal to the localized placeholder counts as
		// unconfigured and yields an error status.
		if (Messages.QuickInformationConfigurationlet_UNCONFIGURED_QUICK_INFO.equals(quickInfoConfig)) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
					Messages.QuickInformationConfigurationlet_QUICK_INFO_CONFIGURATION_UNCONFIGURED);	
		}
		
		return Status.OK_STATUS;
	}

}
