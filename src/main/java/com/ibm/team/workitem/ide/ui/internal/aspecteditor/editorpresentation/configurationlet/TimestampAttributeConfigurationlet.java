/*
 * Adds a timestamp mode combo box, stored under timestampMode, below the default attribute
 * controls, offering a date mode and a date-time mode plus an unconfigured choice.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class TimestampAttributeConfigurationlet extends DefaultAttributeConfigurationlet {
	
	protected void createPropertyControls(Composite container) {
		super.createPropertyControls(container);
		
		// Maps each stored mode key to its display label; a HashMap keeps no insertion order, so
		// the two entries carry no ordering of their own.
		Map<String, String> valueSet = new HashMap<String, String>();
		valueSet.put("datemode", Messages.TimestampAttributeConfigurationlet_MODE_DATE); //$NON-NLS-1$
		valueSet.put("datetimemode", Messages.TimestampAttributeConfigurationlet_MODE_DATETIME); //$NON-NLS-1$
		// Passed to createComboBox as nullValue, the label shown for the unconfigured state.
		String nullValue = Messages.TimestampAttributeConfigurationlet_UNCONFIGURED_MODE; 
		createComboBox(container, Messages.TimestampAttributeConfigurationlet_MODE, Messages.TimestampAttributeConfigurationlet_MODE_DESCRIPTION, 
						"timestampMode", valueSet, nullValue); //$NON-NLS-1$
	}

}
