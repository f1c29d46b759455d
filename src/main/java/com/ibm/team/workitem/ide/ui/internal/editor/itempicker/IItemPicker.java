package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface for an item picker that lets the user select items of a given type.  Implementations must provide
 * an implementation of getItemResult().
 *
 */
public interface IItemPicker
{
  /**
   * Called to return the item selected by the user.
   *
   * @param currentBasis The current value.
   * @param editor The editor invoking the picker.
   * @param repo The <code>ITeamRepository</code>
   * @param attributeName The <code>String</code> label of the attribute for which an item is being selected.
   * @param title The <code>String</code> title for field in which an item is being selected.
   * @param singleTypes The list of single value items maintained by the client code.
   * @param multiTypes The list of multi value items maintained by the client code.
   * @param allowMulti If set, allow the picker to return a list of item handles
   * @return The  <code>IItemHandle</code> selected by a user
   */
  public IItemHandle getItemResult(Object currentBasis, Object editor, ITeamRepository repo, String attributeName, String title,
    List<? extends IItemHandle> singleTypes, List<? extends IItemHandle> multiTypes, boolean allowMulti);

  /**
   * Called to return the items selected by the user.
   *
   * @param currentBasis The current value.
   * @param editor The editor invoking the picker.
   * @param repo The <code>ITeamRepository</code>
   * @param attributeName The <code>String</code> label of the attribute for which an item is being selected.
   * @param title The <code>String</code> title for field in which an item is being selected.
   * @param singleTypes The list of single value items maintained by the client code.
   * @param multiTypes The list of multi value items maintained by the client code.
   * @param allowMulti If set, allow the picker to return a list of item handles
   * @return The list of <code>IItemHandle</code>s selected by a user
   */
  public List<? extends IItemHandle> getItemResults(Object currentBasis, Object editor, ITeamRepository repo, String attributeName, String title,
    List<? extends IItemHandle> singleTypes, List<? extends IItemHandle> multiTypes, boolean allowMulti);

  /**
   * Return a status for the item picker, which callers can check on demand, for example
   * when finding the values of the value set failed.
   *
   * @return The <code>IStatus</code> for the item picker.
   */
  public IStatus getStatus();
}
