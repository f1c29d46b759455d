/*
 * Adds a checkbox under the script provider's settings that is bound to the "filtered"
 * configuration attribute. Each toggle writes "true" or "false" straight into the configuration,
 * and setInput reads the attribute back into the checkbox.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Extends ScriptProviderAspectlet to add UI for setting the 'filtered' configuration parameter
 */
public class ValueSetScriptProviderAspectlet extends ScriptProviderAspectlet {

	/**
	 * The configuration attribute key, stored as a string-valued boolean.
	 */
	private static final String FILTERED = "filtered"; //$NON-NLS-1$
	
	private Button fFilteredCheckBox;

	@Override
	protected void createProviderSpecificContent(Composite container, FormToolkit toolkit) {
		toolkit.createLabel(container, Messages.ValueSetScriptProviderAspectlet_LABEL_FILTERED);
		fFilteredCheckBox = toolkit.createButton(container, null, SWT.CHECK);
		// Spans two grid columns, with a 7 pixel indent that offsets it from the label.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).indent(7, 0).applyTo(fFilteredCheckBox);
		fFilteredCheckBox.setToolTipText(Messages.ValueSetScriptProviderAspectlet_TOOLTIP_FILTERED);

		fFilteredCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The value is stored as the text "true" or "false".
				String value = Boolean.toString(fFilteredCheckBox.getSelection());
				setConfigurationAttribute(FILTERED, value);
			}
		});
	}
	
	@Override
	public void setInput(Configuration configuration, IProcessItem processItem) {
		super.setInput(configuration, processItem);
		// Runs after super.setInput so it reads the new configuration. The checkbox must already
		// exist, which means createProviderSpecificContent has to run first. A programmatic
		// setSelection does not fire the selection listener, so loading input does not write the
		// attribute back.
		fFilteredCheckBox.setSelection(isFiltered());
	}
	
	private boolean isFiltered() {
		// A missing attribute defaults to "false". Boolean.valueOf treats any text other than a
		// case-insensitive "true" as false.
		return Boolean.valueOf(getConfigurationAttribute(FILTERED, Boolean.toString(false)));
	}
}
