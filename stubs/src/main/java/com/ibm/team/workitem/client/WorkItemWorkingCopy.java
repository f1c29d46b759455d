// Stand-in for the team platform's work item working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.common.internal.model.WorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class WorkItemWorkingCopy {

	/*
	 * Stand-in: a working copy holds the work item's working copy (getWorkItem()) and the stored
	 * state it was made from (the base state, WorkItemWorkingCopyImpl.getBaseState()); the manager
	 * (WorkItemWorkingCopyManager) saves it into the repository's store.
	 */
	protected final IWorkItemWorkingCopyManager fManager;
	protected final ITeamRepository fTeamRepository;
	protected IWorkItem fWorkItem;
	protected boolean fDirty;
	private String fWorkflowAction;
	protected WorkItemReferences fReferences;
	private final Set<String> fAdditionalSaveParameters = new HashSet<String>();
	private final Map<Class<?>, Object> fAdapters = new HashMap<Class<?>, Object>();
	protected final List<IWorkingCopyListener> fListeners = new CopyOnWriteArrayList<IWorkingCopyListener>();

	protected WorkItemWorkingCopy(IWorkItemWorkingCopyManager manager, ITeamRepository teamRepository, IWorkItem workItem) {
		fManager = manager;
		fTeamRepository = teamRepository;
		fWorkItem = workItem;
		for (Map.Entry<String, Object> e : ((com.ibm.team.repository.common.model.Auditable) fWorkItem).getProperties().entrySet())
			if (e.getValue() instanceof List)
				fToldLists.put(e.getKey(), new java.util.ArrayList<Object>((List<?>) e.getValue()));
		watch();
	}

	private boolean fLastDirty;

	/** The list properties as last told to the listeners: a list changed in place is compared with them. */
	private final Map<String, List<Object>> fToldLists = new HashMap<String, List<Object>>();

	/**
	 * Each change of the work item goes to the work item listeners of the client (WorkItemChangeEvent) and may change the dirty state.
	 * The lists told stay those told of the work item watched before: what a new work item changes is told against them.
	 */
	protected void watch() {
		((com.ibm.team.repository.common.model.Auditable) fWorkItem).setPropertyListener(property -> {
			fireChanged(java.util.Collections.singleton(property));
			dirtyStateChanged();
		});
	}

	/**
	 * Tells the work item listeners that the properties changed; the change of a list property
	 * carries its ListChangeDetails since it was last told (item handles resolved to their items).
	 */
	@SuppressWarnings("unchecked")
	protected void fireChanged(Set<String> properties) {
		Map<String, org.eclipse.core.runtime.IAdaptable> details = new HashMap<String, org.eclipse.core.runtime.IAdaptable>();
		com.ibm.team.workitem.client.internal.util.ResolvedWorkItem resolver = new com.ibm.team.workitem.client.internal.util.ResolvedWorkItem(this);
		for (String property : properties) {
			Object value = ((com.ibm.team.repository.common.model.Auditable) fWorkItem).getProperty(property);
			if (value instanceof List || value == null && fToldLists.containsKey(property)) {
				List<Object> before = fToldLists.getOrDefault(property, new java.util.ArrayList<Object>());
				List<Object> after = value == null ? new java.util.ArrayList<Object>() : new java.util.ArrayList<Object>((List<?>) value);
				fToldLists.put(property, after);
				List<Object> added = new java.util.ArrayList<Object>(after);
				added.removeAll(before);
				List<Object> removed = new java.util.ArrayList<Object>(before);
				removed.removeAll(after);
				details.put(property, new com.ibm.team.workitem.common.model.ListChangeDetails<Object>((List<Object>) resolver.resolve(added),
						(List<Object>) resolver.resolve(removed), (List<Object>) resolver.resolve(before), (List<Object>) resolver.resolve(after)));
			}
		}
		Object client = fTeamRepository.getClientLibrary(IWorkItemClient.class);
		if (client instanceof com.ibm.team.workitem.client.internal.WorkItemClient)
			((com.ibm.team.workitem.client.internal.WorkItemClient) client).fireAttributeChanged(new WorkItemChangeEvent(fWorkItem, properties, details));
	}

	/** Ends a compound change: the lists changed in place since they were last told are told, as one change, and the dirty state follows. */
	public void endCompoundChange() {
		Set<String> changed = new HashSet<String>();
		for (Map.Entry<String, Object> e : ((com.ibm.team.repository.common.model.Auditable) fWorkItem).getProperties().entrySet())
			if (e.getValue() instanceof List && !e.getValue().equals(fToldLists.getOrDefault(e.getKey(), java.util.Collections.emptyList())))
				changed.add(e.getKey());
		if (!changed.isEmpty())
			fireChanged(changed);
		dirtyStateChanged();
	}

	/** Takes the current dirty state as known (no event). */
	protected void resetDirtyState() {
		fLastDirty = isDirty();
	}

	/** Sends "dirtyState" when isDirty() changed since the last time. */
	protected void dirtyStateChanged() {
		boolean dirty = isDirty();
		if (dirty != fLastDirty) {
			fLastDirty = dirty;
			fireEvent("dirtyState", null); //$NON-NLS-1$
		}
	}

	/** Tells the working copy listeners (types: see WorkingCopyEvent). */
	public void fireEvent(String type, org.eclipse.core.runtime.IStatus status) {
		WorkingCopyEvent event = new WorkingCopyEvent(this, type, status);
		for (IWorkingCopyListener listener : fListeners)
			listener.workingCopyEvent(event);
	}

	public IWorkItem getWorkItem() {
		return fWorkItem;
	}

	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	/** Adapters of a working copy (e.g. the UI working copy) come from the adapter manager, one per type. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getAdapter(Class<T> adapter) {
		Object result = fAdapters.get(adapter);
		if (result == null) {
			result = Platform.getAdapterManager().loadAdapter(this, adapter.getName());
			if (result != null)
				fAdapters.put(adapter, result);
		}
		return (T) result;
	}

	public boolean isDirty() {
		return fDirty;
	}

	/** True when the stored work item has changed since this working copy was made. */
	public boolean isStale() {
		// Always false in this stub, so a working copy never reads as stale and nothing waits on a
		// newer stored state; the platform's working copy reports true once the stored work item
		// has changed since the copy was made.
		return false;
	}

	/** The workflow action to run on save, or null. */
	public String getWorkflowAction() {
		return fWorkflowAction;
	}

	/** The links of the work item, changed with the working copy and stored when it is saved. */
	public IWorkItemReferences getReferences() {
		if (fReferences == null) {
			fReferences = new WorkItemReferences((TeamRepository) fTeamRepository, fWorkItem.getItemHandle());
			fReferences.setChangeListener(() -> {
				// A link added or removed: the client's work item listeners hear a "references" change.
				Object client = fTeamRepository.getClientLibrary(IWorkItemClient.class);
				if (client instanceof com.ibm.team.workitem.client.internal.WorkItemClient)
					((com.ibm.team.workitem.client.internal.WorkItemClient) client).fireAttributeChanged(new WorkItemChangeEvent(fWorkItem, java.util.Collections.singleton("references"), //$NON-NLS-1$
							java.util.Collections.singletonMap("references", fReferences.getLastChange().asAdaptable()))); //$NON-NLS-1$
				dirtyStateChanged();
			});
		}
		return fReferences;
	}

	public Set<String> getAdditionalSaveParameters() {
		return fAdditionalSaveParameters;
	}

	public IDetailedStatus save(IProgressMonitor monitor) {
		try {
			return fManager.save(new WorkItemWorkingCopy[] { this }, monitor);
		} catch (TeamRepositoryException e) {
			return DetailedStatus.createFromException(e.getMessage(), e);
		}
	}

	public void addWorkingCopyListener(IWorkingCopyListener listener) {
		fListeners.add(listener);
	}

	public void removeWorkingCopyListener(IWorkingCopyListener listener) {
		fListeners.remove(listener);
	}

	/** Tells the listeners to open the electronic signature dialog (type "launchESignatureDialog"). */
	public void fireLaunchESignatureDialogEvent() {
		fireEvent("launchESignatureDialog", null); //$NON-NLS-1$
	}
}
