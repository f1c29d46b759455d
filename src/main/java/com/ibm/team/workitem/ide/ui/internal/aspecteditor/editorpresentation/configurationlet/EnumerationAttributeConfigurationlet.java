/*
 * Adds enumeration-specific boolean settings to the default attribute controls: allowAnyValue for
 * every enumeration attribute, and deferValueSet only for custom attributes. Both go through
 * createPropertyControl, which creates the checkbox only when the process item is a project area
 * handle and the attribute type is an enumeration type, so other contexts get no extra controls.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorPresentation;

import org.eclipse.swt.widgets.Composite;

/**
 * Configurationlet for enumeration editors.
 * 
 */
public class EnumerationAttributeConfigurationlet extends DefaultAttributeConfigurationlet {

	@Override
	protected void createPropertyControls(Composite parent) {
		// The base read-only, label and visibility controls come first, so the enumeration options
		// appear after them.
		super.createPropertyControls(parent);
		createAllowAnyValuePropertyControl(parent);
		EditorPresentation.Attribute attribute = getAttribute();
		// Built-in enumeration attributes never get the deferValueSet option.
		if (attribute.isCustomAttribute()) {
			createDeferLoadValuePropertyControl(parent);
		}
	}
	
	/**
	 * Protected so EnumerationListAttributeConfigurationlet can add only this option through its
	 * helper instance.
	 */
	protected void createAllowAnyValuePropertyControl(Composite parent) {
		createPropertyControl(parent, com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.Messages.EnumerationAttributeConfigurationlet_ALLOW_ADD_VALUE, com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.Messages.EnumerationAttributeConfigurationlet_ALLOW_ADD_VALUE_DESCRIPTION, "allowAnyValue"); //$NON-NLS-1$
	}
	
	protected void createDeferLoadValuePropertyControl(Composite parent) {
		createPropertyControl(parent, com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.Messages.EnumerationAttributeConfigurationlet_DEFER_VALUE_SET, com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.Messages.EnumerationAttributeConfigurationlet_DEFER_VALUE_SET_DESCRIPTION, "deferValueSet"); //$NON-NLS-1$
	}

	/**
	 * All conditions must hold; for example a non-enumeration type or a process item that is not a
	 * project area handle adds nothing, leaving the key untouched.
	 */
	private void createPropertyControl(Composite parent, String label, String description, String key) {
		EditorPresentation.Attribute attribute = getAttribute();
		IProcessItemHandle processItem = getProcessItem();
		if (processItem instanceof IProjectAreaHandle) {
			if (attribute != null) {
				String type = attribute.getAttributeType();
				if (type != null && AttributeTypes.isEnumerationAttributeType(type)) {
					createBooleanControl(parent, label, description, key);
				}
			}
		}
	}
	
	
}
