/*
 * Configures the inherited condition-based attribute editor for read-only attributes: the
 * constructor passes the "readOnlyAttributes" key to the superclass, the dialog title and
 * description come from Messages, and isSupportedAttributes decides which attributes qualify.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.team.workitem.common.internal.PropertiesManager;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

public class ReadOnlyByConditionEditor extends AbstractAttributesByConditionEditor {

	public ReadOnlyByConditionEditor() {
		super("readOnlyAttributes"); //$NON-NLS-1$
	}

	@Override
	protected String getAttributeDialogDescription() {
		return Messages.ReadOnlyAttributesEditor_SELECT_ATTRIBUTES_LABEL;
	}

	@Override
	protected String getAttributeDialogTitle() {
		return Messages.ReadOnlyAttributesEditor_DIALOG_TITLE;
	}
	
	/**
	 * Custom attributes qualify by their attribute type alone; built-in ones only when their id is
	 * in PropertiesManager's read-only set, and every other attribute gets false.
	 */
	@Override
	protected boolean isSupportedAttributes(TypeCategory.CustomAttribute attribute) {
        if (attribute.isCustomAttribute()) {
            return AttributeTypes.isSupportedCustomAttributeType(attribute.getAttributeType());
        }
        
        return PropertiesManager.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_READONLYNESS.contains(attribute.getId());
	}
}
