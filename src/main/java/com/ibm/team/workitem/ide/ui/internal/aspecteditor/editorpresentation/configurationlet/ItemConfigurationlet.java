/*
 * Configures single-item link picker presentations by putting an item type combo before the
 * default attribute controls. Its choices come from the static getValueSet, which
 * ItemListConfigurationlet also uses, so both pickers offer the same item types and the same
 * any-type placeholder.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerManager;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.ItemTypeUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Shared configurationlet for single and multi-item link pickers
 *
 */
public class ItemConfigurationlet extends DefaultAttributeConfigurationlet {

	@Override
	protected void createPropertyControls(Composite parent) {
		// Runs before super, so the item type combo sits above the read-only, label and visibility
		// controls.
		createItemTypePropertyControl(parent);
		super.createPropertyControls(parent);
	}

	protected void createItemTypePropertyControl(Composite parent) {
		createComboBox(parent, Messages.ItemConfigurationlet_ITEM_TYPE, Messages.ItemConfigurationlet_ITEM_TYPE_DESCRIPTION, "itemType", getValueSet(), getNullValue()); //$NON-NLS-1$
	}

	/**
	 * Keys are item type names and values are display names, with the placeholder mapped to
	 * itself; picker ids without an item type are skipped, and when two pickers share a type name
	 * the later display name wins.
	 */
	static Map<String, String> getValueSet() {
		String nullValue = getNullValue();
		Map<String, String> valueSet = new HashMap<String, String>();
		valueSet.put(nullValue, nullValue);
		for (String id : ItemPickerManager.getItemPickerIds()) {
			IItemType itemType= ItemPickerManager.getItemType(id);
			if (itemType != null) {
				String typeName= ItemTypeUtil.getTypeName(itemType);
				valueSet.put(typeName, ItemPickerManager.getDisplayName(id));
			}
		}
		return valueSet;
	}

	/**
	 * The placeholder text both marks no restriction in the combo and is used as its null value.
	 */
	static String getNullValue() {
		return Messages.ItemConfigurationlet_ITEM_TYPE_ANY;
	}
}
