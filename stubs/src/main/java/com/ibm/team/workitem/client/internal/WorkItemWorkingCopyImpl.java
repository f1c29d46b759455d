// Stand-in for the team platform's work item working copy impl (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.model.IWorkItem;

public class WorkItemWorkingCopyImpl extends com.ibm.team.workitem.client.WorkItemWorkingCopy {

	// Stand-in: see WorkItemWorkingCopy. The base state is the stored state the working copy was made from (null for a new item).
	private IWorkItem fBaseState;
	int fConnections;

	public WorkItemWorkingCopyImpl(IWorkItemWorkingCopyManager manager, ITeamRepository teamRepository, IWorkItem baseState, IWorkItem workItem) {
		super(manager, teamRepository, workItem);
		fBaseState = baseState;
		resetDirtyState();
	}

	/**
	 * After a save or a refresh: a new base state and a fresh working copy of it. The work item
	 * listeners hear of each attribute whose value the fresh working copy changes, so that what
	 * shows the discarded values reads the work item again.
	 */
	public void reset(IWorkItem baseState) {
		java.util.Map<String, Object> discarded = ((Auditable) fWorkItem).getProperties();
		fBaseState = baseState;
		fWorkItem = (IWorkItem) baseState.getWorkingCopy();
		fDirty = false;
		getAdditionalSaveParameters().clear();
		watch();
		dirtyStateChanged();
		fireChangedSince(discarded);
	}

	/** Tells the work item listeners of each attribute whose value in the working copy differs from the one in before. */
	void fireChangedSince(java.util.Map<String, Object> before) {
		java.util.Map<String, Object> current = ((Auditable) fWorkItem).getProperties();
		java.util.Set<String> changed = new java.util.HashSet<String>(before.keySet());
		changed.addAll(current.keySet());
		changed.removeIf(property -> java.util.Objects.equals(before.get(property), current.get(property)));
		if (!changed.isEmpty())
			fireChanged(changed); // a list's change told with its details since it was last told
	}

	/**
	 * Runs the change of the working copy in the UI thread (at once in it, or without a
	 * workbench): the editor's widgets write their pending edits into the working copy there (on
	 * focus loss), so a working copy that a background thread replaces takes none of them.
	 */
	static void inUI(Runnable change) {
		if (org.eclipse.swt.widgets.Display.getCurrent() != null || !org.eclipse.ui.PlatformUI.isWorkbenchRunning())
			change.run();
		else
			org.eclipse.ui.PlatformUI.getWorkbench().getDisplay().syncExec(change);
	}

	public IWorkItem getBaseState() {
		return fBaseState;
	}

	public IWorkItem getSharedItem() {
		return fBaseState;
	}

	public IWorkItem getNewItemBaseState() {
		return fBaseState == null ? fWorkItem : null;
	}

	public void setDirty(boolean dirty) {
		fDirty = dirty;
		dirtyStateChanged();
	}

	@Override
	public boolean isDirty() {
		return fDirty || fBaseState == null || !sameProperties(((Auditable) fBaseState).getProperties(), ((Auditable) fWorkItem).getProperties())
				|| fReferences != null && fReferences.isDirty();
	}

	@Override
	public boolean isStale() {
		if (fBaseState == null)
			return false;
		Auditable current = ((TeamRepository) fTeamRepository).store().current(fBaseState.getItemId());
		return current != null && !current.getStateId().equals(fBaseState.getStateId());
	}

	/** True when another manager than the given one has a working copy of the same work item. */
	public boolean hasOtherWriteConnection(IWorkItemWorkingCopyManager manager) {
		return WorkItemWorkingCopyManager.connectedElsewhere(fWorkItem, manager);
	}

	/**
	 * Whether the working copy's properties are the stored ones. A list property that was only read
	 * (Auditable.getListProperty puts an empty list on first read) is no change: absent and an
	 * empty list count the same.
	 */
	static boolean sameProperties(java.util.Map<String, Object> base, java.util.Map<String, Object> current) {
		java.util.Set<String> keys = new java.util.HashSet<String>(base.keySet());
		keys.addAll(current.keySet());
		for (String key : keys)
			if (!sameValue(base.get(key), current.get(key)))
				return false;
		return true;
	}

	/** Whether the two values of a property are the same, an absent value and an empty list counting the same. */
	static boolean sameValue(Object a, Object b) {
		return a == null && b instanceof java.util.Collection && ((java.util.Collection<?>) b).isEmpty()
				|| b == null && a instanceof java.util.Collection && ((java.util.Collection<?>) a).isEmpty() || java.util.Objects.equals(a, b);
	}
}
