package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerManager;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * ItemPickerUtil is a utility for working with item pickers.
 */
public class ItemPickerUtil {

	/**
	 * Discover the proper item picker for the given attribute type
	 * 
	 * @return an item picker
	 */
	public static IItemPicker getItemPicker(Shell parentShell, IAttribute attribute, PresentationDescriptor descriptor) {
		// An attribute typed only as the base Item, or with no item type, falls back to the
		// presentation's "itemType" property. If that also gives no picker, the user is asked to
		// choose one.
		IItemType itemType = getItemType(attribute);
		IItemPicker picker = null;
		if (itemType == null || itemType.equals(ItemTypeUtil.getItemItemType())) {
			itemType = getItemTypeFromDescriptor(descriptor);
			if (itemType != null) {
				picker = ItemPickerManager.getItemPicker(itemType);
			} 
			if (picker == null) {
				picker = choosePicker(parentShell);
			}
		} else {
			// A concrete item type is used as is, and the result may be null if no picker is
			// registered for it.
			picker = ItemPickerManager.getItemPicker(itemType);
		}
		return picker;
	}

	/**
	 * Returns the item type of the attribute, or of its elements for a list attribute.
	 * 
	 * @param attribute
	 * @return the item type, or <code>null</code>
	 */
	private static IItemType getItemType(IAttribute attribute) {
		// For list attributes, the type of the elements decides the picker, not the list type
		// itself.
		String leafType = AttributeTypes.isListAttributeType(attribute.getAttributeType()) ? AttributeTypes
				.getContainedType(attribute.getAttributeType()) : attribute.getAttributeType();
		return AttributeTypes.getItemType(leafType);
	}
	
	/**
	 * Returns the item type named by the "itemType" property of the presentation.
	 * 
	 * @param descriptor
	 * @return the item type, or <code>null</code>
	 */
	private static IItemType getItemTypeFromDescriptor(
			PresentationDescriptor descriptor) {
		IItemType itemType = null;
		// The property value is trimmed before it is parsed. A missing property gives null.
		String itemTypeName = (String) descriptor.getProperties().get("itemType"); //$NON-NLS-1$
		if (itemTypeName != null) {
			itemType = ItemTypeUtil.getItemType(itemTypeName.trim());
		}
		return itemType;
	}

	/**
	 * Allow a user to choose the item picker (and thus the item type) to use
	 * 
	 * @param parentShell
	 * @return an item picker
	 */
	public static IItemPicker choosePicker(Shell parentShell) {
		ListDialog listDialog = new ListDialog(parentShell);
		listDialog.setTitle(Messages.ItemAttributePart_CHOOSE_ITEM_TYPE_TITLE);
		listDialog.setMessage(Messages.ItemAttributePart_CHOOSE_ITEM_TYPE_DESC);
		listDialog.setContentProvider(new ArrayContentProvider());
		listDialog.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				String id = (String) element;
				return ItemPickerManager.getDisplayName(id);
			}
		});
		// Picker ids are sorted by display name using the locale collator, so the list order
		// follows the user's language.
		List<String> itemPickerIds = new ArrayList<String>(ItemPickerManager.getItemPickerIds());
		Collections.sort(itemPickerIds, new Comparator<String>() {
			private Collator collator = Collator.getInstance();

			@Override
			public int compare(String id1, String id2) {
				return collator.compare(ItemPickerManager.getDisplayName(id1), 
						ItemPickerManager.getDisplayName(id2));
			}
		});
		listDialog.setInput(itemPickerIds);
		if (listDialog.open() == Window.OK) {
			Object[] result = listDialog.getResult();
			// An OK press with no selection counts the same as cancel and returns null.
			if (result == null || result.length == 0) {
				return null;
			}
			String id = (String) result[0];
			return ItemPickerManager.getItemPicker(id);
		}
		return null;
	}
}
