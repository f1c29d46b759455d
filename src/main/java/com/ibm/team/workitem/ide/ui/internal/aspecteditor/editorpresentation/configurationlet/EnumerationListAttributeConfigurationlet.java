/*
 * Configures enumeration-list presentations by combining the list attribute controls with the
 * enumeration allowAnyValue option. It keeps a separate EnumerationAttributeConfigurationlet and
 * forwards configure to it, so that helper creates its checkbox with the same properties, provider
 * and attribute as this instance.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorPresentation;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Configurationlet for Enumeration lists.
 *
 */
public class EnumerationListAttributeConfigurationlet extends ListAttributeConfigurationlet {

	/**
	 * Helper used only to create the allowAnyValue control; it has to be configured before
	 * createPropertyControls runs, since its check reads the attribute and process item.
	 */
	private EnumerationAttributeConfigurationlet fEnumerationConfiguration;

	public EnumerationListAttributeConfigurationlet() {
		fEnumerationConfiguration = new EnumerationAttributeConfigurationlet();
	}

	@Override
	public void configure(Map<String, String> properties, IProcessConfigurationDataProvider processProvider, EditorPresentation.Attribute attribute) {
		// Both instances get the same properties map, so changes made through the helper's
		// checkbox land in the map this instance also uses.
		super.configure(properties, processProvider, attribute);
		fEnumerationConfiguration.configure(properties, processProvider, attribute);
	}

	@Override
	protected void createPropertyControls(Composite parent) {
		super.createPropertyControls(parent);
		// Only allowAnyValue is added; deferValueSet is not offered for enumeration lists.
		fEnumerationConfiguration.createAllowAnyValuePropertyControl(parent);
	}


}
