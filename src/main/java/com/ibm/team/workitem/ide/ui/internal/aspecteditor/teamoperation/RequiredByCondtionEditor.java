/*
 * Configures the inherited condition-based attribute editor for required attributes, passing the
 * "requiredAttributes" key to the superclass and supplying the dialog texts.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.team.workitem.common.internal.PropertiesManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

public class RequiredByCondtionEditor extends AbstractAttributesByConditionEditor {
	
	public RequiredByCondtionEditor() {
		super("requiredAttributes"); //$NON-NLS-1$
	}
	
	@Override
	protected String getAttributeDialogDescription() {
		return Messages.RequiredAttributesEditor_SELECT_ATTRIBUTES_LABEL;
	}
	
	@Override
	protected String getAttributeDialogTitle() {
		return Messages.RequiredAttributesEditor_EDIT_DIALOG_TITLE;
	}
	
	/**
	 * Custom attributes are judged by PropertiesManager.isSupportedCustomAttributeType on their
	 * type; built-in ones must have their id in the requiredness set, otherwise the result is
	 * false.
	 */
	@Override
	protected boolean isSupportedAttributes(TypeCategory.CustomAttribute attribute) {
		if (attribute.isCustomAttribute()) {
			return PropertiesManager.isSupportedCustomAttributeType(attribute.getAttributeType());
		}

		return PropertiesManager.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS.contains(attribute.getId());
	}
}
