/*
 * Builds the checked-list panel: a separator, a combo of enumeration attribute type ids read from
 * the process enumeration configuration and stored under the enumeration key, then the visibility
 * controls. A placeholder entry stands for no enumeration chosen.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumerationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Checked list configurationlet
 *
 */
public class ListCheckedListConfigurationlet extends Configurationlet {

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        Label spacer = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        data.verticalIndent = 10;
        spacer.setLayoutData(data);

		// The placeholder maps to itself and is also passed as the combo's null value.
		String nullValue = Messages.ListCheckedListConfigurationlet_UNCONFIGURED_ENUMERATION;
		Map<String, String> valueSet = new HashMap<String, String>();
		valueSet.put(nullValue, nullValue);

		// Enumerations come from the enumerations section of the process configuration for the
		// current process item.
		List<UIEnumeration> enumerations = UIEnumerationManager.readEnumerations(getProcessItem(), getConfigurationData("com.ibm.team.workitem.configuration.enumerations")); //$NON-NLS-1$
		Iterator<UIEnumeration> iter = enumerations.iterator();
		while (iter.hasNext()) {
			UIEnumeration e = iter.next();
			// The attribute type id is both key and display text, so enumerations sharing an id
			// collapse into one entry.
			valueSet.put(e.getAttributeTypeId(), e.getAttributeTypeId());
		}
		createComboBox(parent, Messages.ListCheckedListConfigurationlet_ENUMERATION, Messages.ListCheckedListConfigurationlet_ENUMERATION_DESCRIPTION, "enumeration", valueSet, nullValue); //$NON-NLS-1$
		// Unlike the attribute configurationlets, no read-only or label-visibility control is
		// added.
		createVisibilityControls(parent);
	}

}
