package com.ibm.team.workitem.ide.ui.internal.history;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 *	A selection history for {@link IIteration} that is capable
 *	of persisting its state.
 */
public class IterationSelectionHistory {


	/**
	 * Upper bound on stored entries until setMaximalSize changes fMaxSize, and the hard cap on how
	 * many iterations getIterations ever shows.
	 */
	public static final int			MAXIMAL_HISTORY_SIZE_ON_DISK = 20;
	public static final String 		ITERATION_SELECTION_HISTORY_SIZE = "com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size"; //$NON-NLS-1$
	public static final String		FILTER_COMPLETED_ITERATIONS = "com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted";		//$NON-NLS-1$
	
	
	
	/* *********************************************** */
	/* FIELDS                                          */
	/* *********************************************** */
	

	private static final String		ITERATION_SELECTION_HISTORY_MEMENTO = "IterationSelectionHistoryMemento";	//$NON-NLS-1$
	private static final String		ITERATION_SELECTION_HISTORY = "IterationSelectionHistory";	//$NON-NLS-1$
	private static final String		ITERATION_SELECTION_HISTORY_ENTRY = "Iteration";	//$NON-NLS-1$
	/**
	 * One history per project area, keyed by the project's UUID string. The map is static, so
	 * instances live for the plugin's lifetime; clear() does not remove them.
	 */
	private static Map<String, IterationSelectionHistory> 
									fSingletonMap = new HashMap<String, IterationSelectionHistory>();
	
	/**
	 * Stays null until initialize() runs and becomes null again after clear(). Every public method
	 * treats null as "not initialized" and does nothing, or returns the empty answer.
	 */
	private List<IterationHistoryEntry> 	
									fHistory;
	private int						fMaxSize = MAXIMAL_HISTORY_SIZE_ON_DISK;
	private final IProjectAreaHandle
									fProject;
	
	
	/* *********************************************** */
	/* LIFE PHASE                                      */
	/* *********************************************** */
	

	private IterationSelectionHistory(IProjectAreaHandle project) {
		fProject = project;
		Assert.isNotNull(fProject);
	}
	
	/**
	 *	Provide the iteration history specific to the provided {@link IProjectAreaHandle}. 
	 *
	 * @param project	{@link IProjectAreaHandle}, may be <code>null</code>
	 * @return			current {@link IterationSelectionHistory} instance for <code>project</code>,
	 *					<code>null</code> if <code>project</code> is <code>null</code>
	 */
	public static IterationSelectionHistory getInstance(IProjectAreaHandle project) {
		
		// Makes "hide completed iterations" the default the first time any history is requested,
		// unless the user has already stored a value.
		if (!WorkItemRCPUIPlugin.getDefault().getPreferenceStore().contains(FILTER_COMPLETED_ITERATIONS)) {
			WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setDefault(FILTER_COMPLETED_ITERATIONS, true);
		}
		
		if (project != null) {
			String projectId = project.getItemId().getUuidValue();
			// Lazily creates the per-project instance. Access is not synchronized, so callers are
			// expected to stay on one thread.
			if (!fSingletonMap.containsKey(projectId)) {
				fSingletonMap.put(projectId, new IterationSelectionHistory(project));
			}
			return fSingletonMap.get(projectId);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Only the first call loads from disk. Later calls keep the in-memory list even if the file
	 * has changed since.
	 */
	public void initialize(IProgressMonitor monitor) {
		if (fHistory == null) {
			this.fHistory = new ArrayList<IterationSelectionHistory.IterationHistoryEntry>();
			restoreState(monitor);
		}
	}
	
	
	/**
	 *	Provide the size of this history.
	 *
	 * @return			int representing the size of this history, 0 if this sort history is not initialized 
	 *					or was disposed
	 */
	public int getSize() {
		return fHistory == null ? 0 : fHistory.size();
	}
	
	
	/**
	 *	Answer if this history is empty (ignoring filters).
	 *
	 * @return			<code>true</code> if this history is empty or not initialized or was disposed,
	 * 					<code>false</code> if the history contains at least one entry without filters applied
	 */
	public boolean isEmpty() {
		if (fHistory == null || fHistory.isEmpty()) 
			return true;
		else
			return false;
	}
	
	
	/* *********************************************** */
	/* ACCESS AND MUTATION                             */
	/* *********************************************** */	
	
	/**
	 *	Provide the {@link IIteration iterations} of this history,
	 *	starting from the most recent one. Archived iterations, iterations
	 *	without deliverables and, if so configured, completed iterations are skipped.
	 *
	 *
	 * @return			{@link List} of {@link IIteration},
	 *					probably size 0, never <code>null</code>
	 */
	public List<IIteration> getIterations() {
		List<IIteration> result = new ArrayList<IIteration>();
		
		if (fHistory == null || fHistory.isEmpty()) 
			return result;
		
		// The preference may be lower than 20, but never raises the count above
		// MAXIMAL_HISTORY_SIZE_ON_DISK. Entries that are filtered out do not count toward this
		// limit.
		int historySize = getMaxShownItertations();
		Date now = new Date();
		for(Iterator<IterationHistoryEntry> cur = fHistory.iterator(); cur.hasNext(); ) {
			if (result.size() >= historySize)
				return result;

			IterationHistoryEntry curEntry = cur.next();
			IIteration curIteration = curEntry.fIteration;
			boolean include = !curIteration.isArchived() && curIteration.hasDeliverable();
			// An iteration counts as completed only when it has an end date and that date is
			// before now. Iterations with no end date always pass this filter.
			if (include && WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getBoolean(FILTER_COMPLETED_ITERATIONS) &&
				(curIteration.getEndDate() != null && curIteration.getEndDate().before(now))) {
				include = false;
			}
			if (include)
				result.add(curIteration);
		}
		
		return result;
	}
	
	
	/**
	 *	Add the provided {@link IIteration} to the front of this history and
	 *	persist the new state.
	 *	If a identical iteration is already part of this history then delete it first.
	 *
	 * @param iteration		iteration to add to this history, may be <code>null</code>
	 */
	public void addIteration(IIteration iteration) {

		if (fHistory == null || iteration == null) 
			return;

		IterationHistoryEntry entry = new IterationHistoryEntry(iteration);
		// Equality compares item UUIDs, so re-adding an iteration moves it to the front instead of
		// duplicating it.
		if (fHistory.contains(entry)) {
			fHistory.remove(entry);
		}			
		
		fHistory.add(0, entry);
		IterationHistoryEntry removed = null;
		// With the list at fMaxSize + 1 after the insert, only the single oldest entry, at index
		// fMaxSize, is dropped.
		if (fHistory.size() > fMaxSize) {
			removed = fHistory.remove(fMaxSize);
		}
		try {
			saveState();
		} catch (IOException ex) {
			// reconstruct original state
			fHistory.remove(0);
			if (removed != null)
				fHistory.add(removed);
			WorkItemIDEUIPlugin.getDefault().log(Messages.IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY, ex);
		}	
	}
			
	
	/**
	 * Delete the iteration with the provided {@link UUID} from the local history.
	 *
	 * @param itemId		UUID for which the history is to be updated, may be <code>null</code>
	 */
	public void deleteIteration(UUID itemId) {

		if (fHistory == null || itemId == null) 
			return;

		IterationHistoryEntry found = findEntry(itemId.getUuidValue());
		// indexOf is taken before the removal so that a failed save can put the entry back at its
		// original position.
		int index = fHistory.indexOf(found);
		if (found != null) {
			fHistory.remove(found);
			try {
				saveState();
			} catch (IOException ex) {
				// reconstruct original state
				fHistory.add(index, found);
				WorkItemIDEUIPlugin.getDefault().log(Messages.IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY, ex);
			}	
		}	
	}
	
	
	/**
	 *	Clear this iteration history.
	 */
	public void clear() {
		if (fHistory == null)
			return;
		List<IterationHistoryEntry> oldState = new ArrayList<IterationHistoryEntry>(fHistory);
		fHistory.clear();
		try {
			saveState();
		} catch (IOException ex) {
			// Restores the list only for the moment. fHistory is nulled below regardless, so after
			// clear() the history is uninitialized, and initialize() must run again to read the
			// file.
			fHistory = oldState;
			WorkItemIDEUIPlugin.getDefault().log(Messages.IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY, ex);
		}
		fHistory = null;
		oldState = null;
	}
	
	
	/**
	 *	Set the maximal number of entries for this history.
	 *
	 * @param size		<i>maximal</i> entries this history is to store
	 */
	public void setMaximalSize(int size) {
		if (fHistory == null)
			return;
		int origSize = fMaxSize;
		fMaxSize = size;

		// Shrinking trims from the tail, oldest first, and persists. Growing only raises the limit
		// and writes nothing.
		if (fHistory.size() > size) {
			List<IterationHistoryEntry> origData = new ArrayList<IterationHistoryEntry>(fHistory);
			for (int idx = fHistory.size() - 1; idx >= size; idx--) {
				fHistory.remove(idx);
			}
			try {
				saveState();
			} catch (IOException ex) {
				fMaxSize = origSize;
				fHistory = origData;
				WorkItemIDEUIPlugin.getDefault().log(Messages.IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY, ex);
			}
			origData = null;
		}
	}
	
	
	/**
	 *	Check if this history contains the provided iteration.
	 *	Returns <code>false</code> if the param is null.
	 *
	 * @param iteration		iteration to look for, may be <code>null</code>
	 * @return				<code>true</code> if the iteration is part of this history
	 */
	public boolean contains(IIteration iteration) {
		
		if (fHistory == null || iteration == null) 
			return false;
		
		if (findEntry(iteration.getItemId().getUuidValue()) != null)
			return true;
		else
			return false;
	}

	
	/* *********************************************** */
	/* INTERNALS                                       */
	/* *********************************************** */
	
	
	private int getMaxShownItertations() {
		// Example: a preference of 50 yields 20, and a preference of 5 yields 5. A missing
		// preference reads as 0 and shows nothing.
		return Math.min(WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getInt(ITERATION_SELECTION_HISTORY_SIZE), 
						MAXIMAL_HISTORY_SIZE_ON_DISK);
	}
	
	
	/**
	 *	Write the current history state to disk.
	 */
	private void saveState() throws IOException {

		if (fHistory == null)
			return;
			
		// Each entry becomes one child, most recent first, with the UUID and the iteration id as
		// its text. Reading back keeps the order of the children.
		XMLMemento memento = XMLMemento.createWriteRoot(ITERATION_SELECTION_HISTORY);

		for (IterationHistoryEntry cur : fHistory) {
			memento.createChild(ITERATION_SELECTION_HISTORY_ENTRY).putTextData(cur.toString());
		}
		
		File historyFile = getHistoryFile(fProject);
		if (!historyFile.exists()) {
			// The FileOutputStream below truncates the file and rewrites the whole history on each
			// save.
			historyFile.createNewFile();
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(historyFile), HttpUtil.CharsetEncoding.UTF8.name()));
			memento.save(writer);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	
	/**
	 * Read the history state from disk, if a history file exists.
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void restoreState(IProgressMonitor monitor) {
		
		File historyFile = getHistoryFile(fProject);
		if (!historyFile.exists())
			return;
		
		// read the memento
		IMemento memento = null;
		try {
			FileReader reader = new FileReader(historyFile);
			try {
				memento = XMLMemento.createReadRoot(reader);
			} catch (WorkbenchException ex) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.IterationSelectionHistory_ERROR_RESTORING_ITERATION_SELECTION_HISTORY, ex);
			} finally {
				reader.close();
			}
		} catch (IOException ex) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.IterationSelectionHistory_ERROR_RESTORING_ITERATION_SELECTION_HISTORY, ex);
		}
		// If the file is unreadable or malformed, the empty list set up by initialize() stays in
		// place.
		if (memento == null)
			return;
		
		// read the memento data
		ITeamRepository repository = (ITeamRepository)fProject.getOrigin();
		IItemManager itemManager = repository.itemManager();
		// Replaces the list from initialize(). Entries are restored in the saved
		// most-recent-first order of the children.
		fHistory = new ArrayList<IterationSelectionHistory.IterationHistoryEntry>();
		IMemento[] entries = memento.getChildren(ITERATION_SELECTION_HISTORY_ENTRY);
		if (entries != null) {
			for (IMemento curEntry : entries) {
				try {
					String curValue = curEntry.getTextData();
					SeparatedStringList curData = new SeparatedStringList(curValue);
					// Only the first element, the UUID, is used. The stored iteration id is
					// informational.
					IItemHandle curHandle = IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf((String)curData.get(0)), null);
					// Performs a blocking repository fetch per entry. Iterations that can no
					// longer be fetched are silently dropped from the history.
					IIteration curIteration = (IIteration)itemManager.fetchCompleteItem(curHandle, 0, monitor);
					fHistory.add(new IterationHistoryEntry(curIteration));
				} catch (IllegalArgumentException ex) {
					WorkItemIDEUIPlugin.getDefault().log(ex.getMessage(), ex);
					// proceed
				} catch (TeamRepositoryException ex) {
					// ignore
				}
			}
		}
	}

	
	private IterationHistoryEntry findEntry(String identifier) {
		if (identifier == null || identifier.length() <= 0)
			return null;
		
		for (Iterator<IterationHistoryEntry> cur = fHistory.iterator(); cur.hasNext(); ) {
			IterationHistoryEntry curEntry = cur.next();
			if (identifier.equals(curEntry.getItemId())) {
				return curEntry;
			}
		}
		return null;
	}
	
	
	private static File getHistoryFile(IProjectAreaHandle project) {
		IPath metadata = WorkItemIDEUIPlugin.getDefault().getStateLocation();
		if (!metadata.hasTrailingSeparator())
			metadata = metadata.addTrailingSeparator();
		// The file name is the memento prefix directly followed by the project UUID, stored in the
		// plugin state location. There is one file per project area.
		return new File(metadata.toOSString() + ITERATION_SELECTION_HISTORY_MEMENTO + project.getItemId().getUuidValue());
	}
	
	
	
	
	/* *********************************************** */
	/* TYPE: IterationHistoryEntry                     */
	/* *********************************************** */


	/**
	 *	Single entry for the <i>iteration history</i>,
	 *	which serves as a storage container for an {@link IIteration} instance
	 *	that is part of the {@link IterationSelectionHistory} list.
	 * 
	 * 
	 */
	private static class IterationHistoryEntry {
		
		
		/**
		 * Never null, as the constructor enforces. The null checks in equals and hashCode
		 * therefore never take their null branch.
		 */
		private final IIteration	fIteration;		
		
		
		/**
		 * 
		 * @param entity		{@link IIteration} instance backing the entry
		 * 
		 * @throws IllegalArgumentException		if the parameter is <code>null</code>
		 */
		public IterationHistoryEntry(IIteration entity) throws IllegalArgumentException {
			if (entity == null) {
				throw new IllegalArgumentException(Messages.IterationSelectionHistory_ERROR_ILLEGAL_PARAMETER);
			}
			
			fIteration = entity;
		}
		

		public String getItemId() {
			return fIteration.getItemId().getUuidValue();
		}
		
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hash is based on the item UUID only, consistent with equals, so two different
			// handles to the same iteration collide as intended.
			result = prime * result + ((fIteration == null) ? 0 : getItemId().hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final IterationHistoryEntry other = (IterationHistoryEntry) obj;
			if (fIteration == null) {
				if (other.fIteration != null)
					return false;
			} else if (!getItemId().equals(other.getItemId())) {
				return false;
			}
			return true;
		}

		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			SeparatedStringList result = new SeparatedStringList();
			result.add(getItemId());
			result.add(fIteration.getId());
			return result.getSeparatedString();
		}

	}
	
}
