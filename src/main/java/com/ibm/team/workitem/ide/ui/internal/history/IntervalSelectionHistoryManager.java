package com.ibm.team.workitem.ide.ui.internal.history;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.ide.ui.internal.models.IntervalHistoryEntry;
import com.ibm.team.workitem.ide.ui.internal.models.ModelsFactory;
import com.ibm.team.workitem.ide.ui.internal.models.WorkItemIDEUIModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for holding the interval selection histories.  A history is stored
 * by the repository URI and the item ID of the project area.
 *
 */
public class IntervalSelectionHistoryManager
{
  /**
   * The outer key is the repository URI and the inner key is the project area item ID. The map and
   * the initialized flag are read and changed only while synchronized on this map.
   */
  private static Map<String, Map<UUID, IntervalSelectionHistory>> fgRepositoryToHashMap = new HashMap<String, Map<UUID, IntervalSelectionHistory>>();
  private static boolean initialized = false;

  /**
   * Returns the interval history for the given project area.
   *
   * @param projectArea The project area for which the history is returned.
   * @return The history for <code>projectArea</code>, or a new empty history if <code>projectArea</code> is null
   */
  public static IntervalSelectionHistory getHistory(IProjectAreaHandle projectArea)
  {
    synchronized(fgRepositoryToHashMap)
    {
      // Stored entries are loaded on the first access, from either getHistory or writeHistories.
      // writeHistories clears storage and rebuilds it from this map, so skipping the load would
      // erase persisted histories.
      if (!initialized)
      {
        readCompleteHistory();
        initialized = true;
      }
      // A null project area gets a fresh history that is not put in the map, so its entries are
      // never persisted.
      if (projectArea == null)
        return new IntervalSelectionHistory();

      String repository =((ITeamRepository)projectArea.getOrigin()).getRepositoryURI();
      Map<UUID, IntervalSelectionHistory> projectToHistory = fgRepositoryToHashMap.get(repository);
      IntervalSelectionHistory history;
      if (projectToHistory == null)
      {
        projectToHistory = new HashMap<UUID, IntervalSelectionHistory>();
        history = new IntervalSelectionHistory();
        projectToHistory.put(projectArea.getItemId(), history);
        fgRepositoryToHashMap.put(repository, projectToHistory);
      }
      else
      {
        history = projectToHistory.get(projectArea.getItemId());
        if (history == null)
        {
          history = new IntervalSelectionHistory();
          projectToHistory.put(projectArea.getItemId(), history);
        }
      }

      // This runs on every call. Handles read from storage have a null origin, and resolveHistory
      // casts getOrigin to ITeamRepository.
      patchHistory(history, (ITeamRepository)projectArea.getOrigin());
      return history;
    }
  }

  /**
   * Set the origin for any items in the history that does not have an origin
   *
   * @param history The <code>IntervalSelectionHistory</code> to "fix" the origins for.
   * @param repository The repository to set as origin.
   */
  private static void patchHistory(IntervalSelectionHistory history, ITeamRepository repository)
  {
    for (IItemHandle handle : history.fHistory)
      if (handle.getOrigin() == null)
        ((ItemHandle)handle).setOrigin(repository);
  }

  /**
   * Called to write the interval histories back to the persistent store.
   *
   */
  public static void writeHistories()
  {
    synchronized(fgRepositoryToHashMap)
    {
      if (!initialized)
      {
        readCompleteHistory();
        initialized = true;
      }

      WorkItemIDEUIModel wim = WorkItemIDEUIPlugin.getDefault().getModel();
      IntervalHistory hist = wim.getIntervalHistory();
      if (hist == null)
      {
        ModelsFactory factory = ModelsFactory.eINSTANCE;
        hist = factory.createIntervalHistory();
        wim.setIntervalHistory(hist);
      }

      List internalContents = hist.getInternalContents();
      // Storage is rebuilt from scratch on every write, so only the histories currently in the map
      // are saved.
      internalContents.clear();

      for (Map.Entry<String, Map<UUID, IntervalSelectionHistory>> repo :  fgRepositoryToHashMap.entrySet())
      {
        for (Map.Entry<UUID, IntervalSelectionHistory> history : repo.getValue().entrySet())
        {
          List<IItemHandle> handles;

          // use the resolved items if all entries are resolved, otherwise
          // write out the history using the raw handles

          if (!history.getValue().hasUnresolvedEntries())
          {
            IItem[] intervals = history.getValue().getHistory();
            handles = new ArrayList<IItemHandle>();
            for (IItem intv : intervals)
              handles.add((IIterationHandle)intv.getItemHandle());
          }
          else
          {
            handles = history.getValue().getRawValues();
          }

          for (IItemHandle handle : handles)
          {
            // Only iteration handles are persisted; any other handle is skipped.
            if (!(handle instanceof IIterationHandle))
              continue;

            ModelsFactory factory = ModelsFactory.eINSTANCE;
            IntervalHistoryEntry entry = null;
            entry = factory.createIntervalHistoryEntry();
            entry.setRepository(repo.getKey());
            // The project area handle is rebuilt from its item ID alone, with no state attached.
            entry.setProjectArea((IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(history.getKey(), null));
            entry.setInterval((IIterationHandle)handle);

            internalContents.add(entry);
          }
        }
      }
   };
  }

  /**
   * Reads the persistent history entries from their common storage and puts them into the
   * histories
   *
   */
  private static void readCompleteHistory()
  {
    WorkItemIDEUIModel wim = WorkItemIDEUIPlugin.getDefault().getModel();
    IntervalHistory hist = wim.getIntervalHistory();

    // With no stored history, an empty container is created and the map stays empty.
    if (hist == null)
    {
      ModelsFactory factory = ModelsFactory.eINSTANCE;
      hist = factory.createIntervalHistory();
      wim.setIntervalHistory(hist);
      return;
    }

    for (Object element : hist.getInternalContents())
    {
      IntervalHistoryEntry entry = (IntervalHistoryEntry)element;
      String repo = entry.getRepository();
      IProjectAreaHandle project = entry.getProjectArea();
      IIterationHandle iteration = entry.getInterval();

      // Entries missing the repository, project area or interval are skipped.
      if (repo == null || project == null || iteration == null)
        continue;

      Map<UUID, IntervalSelectionHistory> projectMap = fgRepositoryToHashMap.get(repo);
      if (projectMap == null)
      {
        projectMap = new HashMap<UUID, IntervalSelectionHistory>();
        fgRepositoryToHashMap.put(repo, projectMap);
      }

      IntervalSelectionHistory history = projectMap.get(project.getItemId());

      if (history == null)
      {
        history = new IntervalSelectionHistory();
        projectMap.put(project.getItemId(), history);
      }

      // Each stored entry becomes a new handle holding only its type and item ID, with a null
      // origin until patchHistory runs. addLast keeps the stored order.
      history.addLast((IIterationHandle)iteration.getItemType().createItemHandle(iteration.getItemId(), null));
    };
  }
}
