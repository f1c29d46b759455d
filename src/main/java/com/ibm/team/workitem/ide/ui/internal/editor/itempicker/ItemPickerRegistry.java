package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;

import java.util.HashMap;

/**
 * Class that maps an item type to the item picker used to select items of that type.
 *
 */
public class ItemPickerRegistry
{
  /**
   * Maps each item type to a picker class, not an instance, so every lookup creates a new picker.
   * A registered class therefore needs an accessible no-argument constructor.
   */
  private static HashMap<IItemType, Class<? extends IItemPicker>> REGISTRY = new HashMap<IItemType, Class<? extends IItemPicker>>();

  static
  {
    REGISTRY.put(IContributor.ITEM_TYPE, ContributorItemPicker.class);
    // Handles typed as the generic process area get ProcessAreaItemPicker; project and team area
    // handles get the pickers narrowed to their kind.
    REGISTRY.put(IItemType.IRegistry.INSTANCE.getItemType(ProcessPackage.eINSTANCE.getProcessArea().getName(), "com.ibm.team.process"), ProcessAreaItemPicker.class); //$NON-NLS-1$
    REGISTRY.put(IProjectArea.ITEM_TYPE, ProjectAreaItemPicker.class);
    REGISTRY.put(ITeamArea.ITEM_TYPE, TeamAreaItemPicker.class);
    REGISTRY.put(IWorkItem.ITEM_TYPE, WorkItemItemPicker.class);
    REGISTRY.put(ICategory.ITEM_TYPE, CategoryItemPicker.class);
    REGISTRY.put(IIteration.ITEM_TYPE, IterationItemPicker.class);
  }

  /**
   * Called to return an item picker that corresponds to the item type specified by <code>itemType</code>
   *
   * @param itemType The item type, from which an item picker is to be returned.
   * @return The <code>IItemPicker</code>, or null if there is no item picker registered or it could not be created.
   */
  public static IItemPicker getItemPicker(IItemType itemType)
  {
    if (itemType == null)
      return null;

    Class<? extends IItemPicker> clazz = REGISTRY.get(itemType);
    if (clazz == null)
      return null;

    try
    {
      // If instantiation fails, the error is logged and null is returned, the same result as an
      // unregistered type.
      return clazz.newInstance();
    }
    catch (Exception e)
    {
      WorkItemIDEUIPlugin.getDefault().log(NLS.bind(Messages.ItemPickerRegistry_EXCEPTION_CREATING_ITEMPICKER, itemType), e);
    }
    return null;
  }
}
