// Stand-in for the team platform's deliverable working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.model.Deliverable;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;

public class DeliverableWorkingCopy {

	/*
	 * The releases (deliverables) of a project area as the release editor changes them: a working
	 * copy of each, new ones included. Changes to them make the working copy dirty; save stores the
	 * changed and new ones.
	 */
	private final TeamRepository fRepository;
	private final IProjectAreaHandle fProjectArea;
	private final Set<IDeliverable> fDeliverables = new ItemHandleAwareHashSet<IDeliverable>();
	private final Set<UUID> fChanged = new HashSet<UUID>();
	private Runnable fDirtyListener;

	public DeliverableWorkingCopy(TeamRepository repository, IProjectAreaHandle projectArea) {
		fRepository = repository;
		fProjectArea = projectArea;
		update(null);
	}

	/** The releases of the project area (working copies). */
	public Set<IDeliverable> getDeliverables() {
		return fDeliverables;
	}

	/** Adds the releases of the project area that were stored since (by others). */
	public void update(IProgressMonitor monitor) {
		for (Object o : fRepository.store().all(IDeliverable.ITEM_TYPE)) {
			IDeliverable stored = (IDeliverable) o;
			if (fProjectArea.sameItemId(stored.getProjectArea()) && !fDeliverables.contains(stored))
				add((Deliverable) stored.getWorkingCopy());
		}
	}

	private void add(final Deliverable deliverable) {
		deliverable.setPropertyListener(name -> changed(deliverable));
		fDeliverables.add(deliverable);
	}

	private void changed(Deliverable deliverable) {
		boolean wasDirty = isDirty();
		fChanged.add(deliverable.getItemId());
		if (!wasDirty && fDirtyListener != null)
			fDirtyListener.run();
	}

	/** A new release of the project area, created now. */
	public IDeliverable createDeliverable(String name) {
		Deliverable deliverable = (Deliverable) IDeliverable.ITEM_TYPE.createItem(fRepository);
		deliverable.setName(name);
		deliverable.setProjectArea(fProjectArea);
		deliverable.setCreationDate(new Timestamp(System.currentTimeMillis()));
		add(deliverable);
		changed(deliverable);
		return deliverable;
	}

	public boolean isDirty() {
		return !fChanged.isEmpty();
	}

	/** Told when the working copy becomes dirty or clean. */
	public void setDirtyListener(Runnable listener) {
		fDirtyListener = listener;
	}

	/**
	 * Stores the new and changed releases; each is replaced by a working copy of its stored state.
	 * Releases changed by others meanwhile are not stored; they are reported together
	 * (MultiStaleDataException) after the others are stored.
	 */
	public void save(IProgressMonitor monitor) throws TeamRepositoryException {
		List<StaleDataException> stale = new ArrayList<StaleDataException>();
		for (IDeliverable deliverable : new ArrayList<IDeliverable>(fDeliverables)) {
			if (!fChanged.contains(deliverable.getItemId()))
				continue;
			try {
				IDeliverable stored = (IDeliverable) fRepository.store().save((Deliverable) deliverable);
				fDeliverables.remove(deliverable);
				add((Deliverable) stored.getWorkingCopy());
				fChanged.remove(deliverable.getItemId());
			} catch (StaleDataException e) {
				stale.add(e);
			}
		}
		if (fDirtyListener != null)
			fDirtyListener.run();
		if (!stale.isEmpty()) {
			MultiStaleDataException exception = new MultiStaleDataException();
			for (StaleDataException e : stale)
				exception.addSuppressed(e);
			throw exception;
		}
	}

	/** The order of the release list: the highest sequence value first, then by name. */
	public static int compare(IDeliverable d1, IDeliverable d2) {
		int result = Integer.compare(((Deliverable) d2).getSequenceValue(), ((Deliverable) d1).getSequenceValue());
		if (result == 0 && d1.getName() != null && d2.getName() != null)
			result = d1.getName().compareTo(d2.getName());
		return result;
	}
}
