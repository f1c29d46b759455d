package com.ibm.team.workitem.ide.ui.internal.history;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is responsible for keeping a history of intervals that
 * have been selected recently.  It is a subclass
 * of ItemSelectionHistory, which provides much of the basic functionality.
 *
 */
public class IntervalSelectionHistory extends ItemSelectionHistory
{
  public static final String INTERVAL_SELECTION_HISTORY_SIZE="com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size"; //$NON-NLS-1$
  public static final String FILTER_COMPLETED_INTERVALS="com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted"; //$NON-NLS-1$

  @Override
  public void resolveHistory(final IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException
  {
    final ITeamRepository teamRepository = (ITeamRepository)workItem.getOrigin();

    setResolving(true);
    try
    {

    ArrayList<IItemHandle> copy;
    // Copy under the lock so the repository fetches below run without holding fHistory.
    synchronized (fHistory)
    {
      copy = new ArrayList<IItemHandle>(fHistory);
    }

    HashMap<UUID, IIteration> intervals = new HashMap<UUID, IIteration>();
    for (IItemHandle element : copy)
    {
      // Only unresolved iteration handles are fetched. Entries that are already IIteration are
      // checked as they are in the second pass.
      if (!(element instanceof IIterationHandle) || element instanceof IIteration)
        continue;

      try
      {
        // An iteration that is not found is skipped. Its handle is then removed below with nothing
        // put in its place.
        final IIteration interval = (IIteration)teamRepository.itemManager().fetchCompleteItem(element, 0, monitor);
        intervals.put(interval.getItemId(), interval);
      }
      catch (ItemNotFoundException e)
      {
        // do nothing; this element is just not resolved
      }
    }

    Date now = new Date();
    synchronized (fHistory)
    {
      for (int i=0; i<fHistory.size(); i++)
      {
        IItemHandle element = fHistory.get(i);
        // An unresolved handle is always removed here and reappears only if it was fetched above.
        // Archived iterations and iterations without a deliverable are dropped as well.
        boolean remove = !(element instanceof IIteration) || ((IIteration)element).isArchived() || !((IIteration)element).hasDeliverable();
        // The default is registered lazily as true, so completed intervals are filtered unless the
        // preference was set to false.
        if (!WorkItemRCPUIPlugin.getDefault().getPreferenceStore().contains(FILTER_COMPLETED_INTERVALS))
          WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setDefault(FILTER_COMPLETED_INTERVALS, true);

        // An iteration counts as completed only when its end date is strictly before now.
        // Iterations without an end date are kept.
        if (!remove && WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getBoolean(FILTER_COMPLETED_INTERVALS) &&
          ((IIteration)element).getEndDate() != null && ((IIteration)element).getEndDate().before(now))
          remove = true;

        if (remove)
        {
          // After the removal, the next entry shifts down to index i, and i-- makes the loop visit
          // that index again. When a replacement is inserted at i, the loop moves past it.
          // historyContains prevents the resolved iteration from appearing twice.
          fHistory.remove(i);
          IIteration interval = intervals.get(element.getItemId());
          if (interval != null)
          {
            if (historyContains(interval))
              // we do not need to replace this entry, since it exists in the new list, so just adjust the
              // next entry to be processed.
              i--;
            else
              // we need to put this interval in place of the original, to keep the same location
              fHistory.add(i, interval);
          }
          else
            // nothing replaces the removed entry, so process the next entry at the same index
            i--;
        }
      }
    }

    // populate the list with some initial entries if the history is not full
    if (getCurrentSize() < getMaxSize())
    {
      final IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
      final IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);

      // A null development line skips straight to the target attribute fallback below.
      IDevelopmentLine devLine = ((WorkItemCommon)workItemClient).findDevelopmentLine(workItem.getProjectArea(), monitor);
      if (devLine != null)
      {
        List<IIteration> valueSet = new ArrayList<IIteration>();
        List values = new ArrayList();
        values.addAll(IterationsHelper.findIterations(auditableClient, devLine, ItemProfile.createFullProfile(IIteration.ITEM_TYPE), false, monitor));
        for (Object value : values)
          if (value instanceof IIteration)
            valueSet.add((IIteration)value);

        for (IIteration inter : valueSet)
        {
          // The first pass takes only iterations ending strictly after now. Iterations without an
          // end date are added in the second pass, so future iterations with an end date come
          // first.
          if (inter.getEndDate() == null || !inter.getEndDate().after(now))
            continue;

          synchronized (fHistory)
          {
            // The size is checked again under the lock before each add. Break stops the pass as
            // soon as the history is full.
            if (getCurrentSize() < getMaxSize())
              addLast(inter);
            else
              break;
          }
        }

        // still not full, so add the iterations without an end date
        if (getCurrentSize() < getMaxSize())
        {
          for (IIteration inter : valueSet)
          {
            if (inter.getEndDate() == null)
            {
              synchronized (fHistory)
              {
                if (getCurrentSize() < getMaxSize())
                  addLast(inter);
                else
                  break;
              }
            }
          }
        }
      }

      // still not full, so use the value set of the target attribute
      if (getCurrentSize() < getMaxSize())
      {
        // Last fallback: the value set of the target attribute, filled in the same order,
        // iterations with a future end date first and then those without an end date.
        IAttribute attribute = workItemClient.findAttribute(workItem.getProjectArea(), IWorkItem.TARGET_PROPERTY, monitor);
        Object[] values = attribute.getValueSet(auditableClient, workItem, monitor);

        List<IIteration> valueSet = new ArrayList<IIteration>();
        for (Object value : values)
          if (value instanceof IIteration)
            valueSet.add((IIteration)value);

        // first add the iterations that end in the future
        for (IIteration inter : valueSet)
        {
          if (inter.getEndDate() == null || !inter.getEndDate().after(new Date()))
            continue;

          synchronized (fHistory)
          {
            if (getCurrentSize() < getMaxSize())
              addLast(inter);
            else
              break;
          }
        }

        // still not full, so add the iterations without an end date
        if (getCurrentSize() < getMaxSize())
        {
          for (IIteration inter : valueSet)
          {
            if (inter.getEndDate() == null)
            {
              synchronized (fHistory)
              {
                if (getCurrentSize() < getMaxSize())
                  addLast(inter);
                else
                  break;
              }
            }
          }
        }
      }
    }

    }
    finally
    {
      setResolving(false);
    }
 }

  /**
   * {@inheritDoc}.
   * Only a null reference is treated as a null item.
   *
   */
  @Override
  protected boolean isNullItem(IItem item)
  {
    if (item == null)
      return true;

    return false;
  }

  @Override
  protected int getSize()
  {
    // If neither a value nor a default is set for this key, the preference store returns 0.
    return WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getInt(INTERVAL_SELECTION_HISTORY_SIZE);
  }

  @Override
  protected void setSize(int size)
  {
    WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setValue(INTERVAL_SELECTION_HISTORY_SIZE, size);
  }

}
