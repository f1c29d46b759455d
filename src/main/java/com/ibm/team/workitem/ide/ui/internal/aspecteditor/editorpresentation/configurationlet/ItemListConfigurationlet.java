/*
 * Configures multi-item link pickers: the item type combo shared with ItemConfigurationlet, then
 * the list controls including the size field.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import org.eclipse.swt.widgets.Composite;

public class ItemListConfigurationlet extends ListAttributeConfigurationlet {

    @Override
    protected void createPropertyControls(Composite parent) {
        // Same order as ItemConfigurationlet: the type combo first, then the inherited list and
        // attribute controls.
        createItemTypePropertyControl(parent);
        super.createPropertyControls(parent);
    }

    protected void createItemTypePropertyControl(Composite parent) {
        createComboBox(parent, Messages.ItemConfigurationlet_ITEM_TYPE, Messages.ItemConfigurationlet_ITEM_TYPE_DESCRIPTION, "itemType", ItemConfigurationlet.getValueSet(), ItemConfigurationlet.getNullValue()); //$NON-NLS-1$
    }
}
