package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectlet;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Default aspectlet for a boolean valueprovider of a process attribute.
 * Shows a TRUE and a FALSE selectable button and saves the selected value as the attrs default value
 */
public class DefaultBooleanConfigurationAspectlet extends ValueProviderAspectlet {

	/**
	 * Node holding the "value" child whose "content" stores the default as "true" or "false".
	 */
	private Configuration fConfiguration;

	private boolean fSelectedValue;
	private Button fRadioButtonTrue;
	private Button fRadioButtonFalse;

	/**
	 * Create aspectlet components
	 * @param parent
	 * @param toolkit
	 */
	public void createContent(Composite parent, FormToolkit toolkit) {
		// Create the widgets
		parent.setLayout(GridLayoutFactory.fillDefaults().create());

		Composite container = toolkit.createComposite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));

		// The same GridLayout instance is also set on radioGroup below.
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);

		Label label = toolkit.createLabel(container,
				Messages.DefaultBooleanConfigurationAspectlet_BOOLEAN,
				SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// create radio buttons
		Composite radioGroup = toolkit.createComposite(container, SWT.NONE);
		radioGroup
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		radioGroup.setLayout(layout);

		// radio button group for boolean type process attributes
		fRadioButtonTrue = new Button(radioGroup, SWT.RADIO);
		fRadioButtonTrue
				.setText(Messages.DefaultBooleanConfigurationAspectlet_TRUE);
		// Neither button starts selected; setInput selects one only when a stored value exists.
		fRadioButtonTrue.setSelection(false);
		fRadioButtonTrue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fSelectedValue = true;
				setBooleanAttributeValue();
			}
		});

		fRadioButtonFalse = new Button(radioGroup, SWT.RADIO);
		fRadioButtonFalse
				.setText(Messages.DefaultBooleanConfigurationAspectlet_FALSE);
		fRadioButtonFalse.setSelection(false);
		fRadioButtonFalse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fSelectedValue = false;
				setBooleanAttributeValue();
			}
		});
	}

	/**
	 * The aspectlet does not create any listeners, the only listener is added to the radio buttons in
	 * createContent
	 */
	@Override
	public void dispose() {
		// no clean up needed, see class description.
	}

	/**
	 * Translates a configuration object into the settings shown in the UI
	 * 
	 * @param configuration
	 * @param processItem
	 */
	public void setInput(Configuration configuration, IProcessItem processItem) {
		fConfiguration = configuration;

		// Defaultconfiguration
		Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
		// With no stored value, both buttons stay unselected and fSelectedValue keeps its prior
		// value (false initially). setInput must run after createContent, because it touches the
		// buttons.
		if (value != null && value.getString("content") != null) { //$NON-NLS-1$
			String content = value.getString("content"); //$NON-NLS-1$
			if (content != null) {
				// Any content other than "true" (ignoring case) reads as false, so the False
				// button gets selected.
				fSelectedValue = Boolean.valueOf(content);
				if (fSelectedValue)
					fRadioButtonTrue.setSelection(true);
				else
					fRadioButtonFalse.setSelection(true);
			}
		}
	}

	/**
	 * Writes the chosen boolean value hard-coded into the XML, i.e. reflects the UI settings
	 * back into data storage
	 */
	private void setBooleanAttributeValue() {
		Configuration value = fConfiguration.getChild("value"); //$NON-NLS-1$
		// The "value" child is created on first write, so a missing child is not an error.
		if (value == null) {
			ProcessConfigurationElement element = new ProcessConfigurationElement(
					(AbstractElement) fConfiguration.internalGetElement(),
					null, "value", null); //$NON-NLS-1$
			value = new Configuration(element);
			fConfiguration.addChild(value);
		}
		String displayValueString = String.valueOf(fSelectedValue);
		// Writes and marks dirty only on a real change; re-selecting the same value leaves the
		// editor clean.
		if (!displayValueString.equals(value.getString("content"))) { //$NON-NLS-1$
			value.setString("content", displayValueString); //$NON-NLS-1$
			setDirty();
		}
	}
}
