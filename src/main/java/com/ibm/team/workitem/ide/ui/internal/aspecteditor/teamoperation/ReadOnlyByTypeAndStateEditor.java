/*
 * Specializes the inherited type-and-state attribute editor for read-only attributes: it supplies
 * the description label and builds the property dialog as an anonymous EditPropertyDialog whose
 * two overrides decide which attributes qualify.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.team.workitem.common.internal.PropertiesManager;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

import java.util.List;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Shell;

public class ReadOnlyByTypeAndStateEditor extends AbstractAttributesByTypeAndStateEditor {

	protected String getDescriptionLabel() {
		return Messages.ReadOnlyByTypeAndStateEditor_DESCRIPTION;
	}
	
	protected EditPropertyDialog getPropertyEditor(Shell shell, String dialogTitle, String description,
			TypeCategory typeCategory, WIProperty property, List<WIAttribute> editedAttributes, WIProperty parent,
			List<WIAttribute> builtInAttributes, ResourceManager resourceManager) {
		return new EditPropertyDialog(shell, dialogTitle, description, typeCategory, property, editedAttributes, parent, builtInAttributes, resourceManager) {
			
			// Custom attributes qualify by their attribute type alone, checked with
			// AttributeTypes.
			@Override
			protected boolean isSupportedCustomAttribute(TypeCategory.CustomAttribute attr) {
				return AttributeTypes.isSupportedCustomAttributeType(attr.getAttributeType());
			}
			
			// A built-in attribute qualifies when its id, wrapped as an IAttribute Identifier and
			// mapped through WorkItemAttributes.getAttributeId, is in PropertiesManager's
			// read-only set.
			@Override
			protected boolean isSupportedWIAttribute(WIAttribute attribute) {
				return PropertiesManager.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_READONLYNESS.contains(WorkItemAttributes.getAttributeId(Identifier.create(IAttribute.class, attribute.getId())));
			}
		};
	}
}
