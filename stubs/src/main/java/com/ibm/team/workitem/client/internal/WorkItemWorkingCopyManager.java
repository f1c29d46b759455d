// Stand-in for the team platform's work item working copy manager (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

import com.ibm.team.links.common.ILink;
import team.platform.stubs.internal.Links;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.client.DetailedStatus;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import team.platform.stubs.internal.WorkItemType;

public class WorkItemWorkingCopyManager implements com.ibm.team.workitem.client.IWorkItemWorkingCopyManager {

	/*
	 * Stand-in: the working copies of one manager, by work item id, each with a count of its
	 * connections; a save stores the work item in the repository's ItemStore and resets the
	 * working copy to the stored state.
	 */
	private static final List<WorkItemWorkingCopyManager> MANAGERS = new CopyOnWriteArrayList<WorkItemWorkingCopyManager>();
	private final TeamRepository fRepository;
	private final Map<UUID, WorkItemWorkingCopyImpl> fCopies = new ConcurrentHashMap<UUID, WorkItemWorkingCopyImpl>();

	public WorkItemWorkingCopyManager(TeamRepository repository) {
		fRepository = repository;
		MANAGERS.add(this);
		repository.store().addListener(fStoreListener);
	}

	private final java.util.Set<UUID> fSaving = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** A working copy whose work item someone else stored is told "staleState". */
	private final java.util.function.Consumer<Auditable> fStoreListener = item -> {
		WorkItemWorkingCopyImpl copy = fCopies.get(item.getItemId());
		if (copy != null && !fSaving.contains(item.getItemId()) && copy.isStale())
			copy.fireEvent("staleState", null); //$NON-NLS-1$
	};

	/** Ends a compound change of the work item, in the working copy that holds it (of any manager): its lists changed in place are told as one change. */
	@Override
	public void endCompoundWorkItemChange(IWorkItem workItem) {
		for (WorkItemWorkingCopyManager m : MANAGERS)
			for (WorkItemWorkingCopyImpl copy : m.fCopies.values())
				if (copy.getWorkItem() == workItem)
					copy.endCompoundChange();
	}

	static boolean connectedElsewhere(IWorkItemHandle workItem, IWorkItemWorkingCopyManager manager) {
		for (WorkItemWorkingCopyManager m : MANAGERS)
			if (m != manager && m.fCopies.containsKey(workItem.getItemId()))
				return true;
		return false;
	}

	public void connect(IWorkItemHandle workItem, ItemProfile<?> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		WorkItemWorkingCopyImpl copy = fCopies.get(workItem.getItemId());
		if (copy == null) {
			// The profile is ignored here: the whole stored item is fetched and its working copy
			// holds every property, unlike the team platform, which fetches only the properties
			// the profile names.
			IWorkItem stored = (IWorkItem) fRepository.store().fetch(workItem);
			copy = new WorkItemWorkingCopyImpl(this, fRepository, stored, (IWorkItem) stored.getWorkingCopy());
			fCopies.put(workItem.getItemId(), copy);
		}
		copy.fConnections++;
	}

	public boolean connectLocal(IWorkItemHandle workItem, ItemProfile<?> profile) {
		WorkItemWorkingCopyImpl copy = fCopies.get(workItem.getItemId());
		if (copy == null)
			return false;
		copy.fConnections++;
		return true;
	}

	/** A new work item of the type in the type's project area, created by the logged-in user, in its workflow's first state. */
	public IWorkItemHandle connectNew(IWorkItemType type, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItem workItem = (IWorkItem) IWorkItem.ITEM_TYPE.createItem(fRepository);
		Auditable item = (Auditable) workItem;
		item.setProperty(IWorkItem.PROJECT_AREA_PROPERTY, type.getProjectArea());
		item.setProperty(IWorkItem.TYPE_PROPERTY, type.getIdentifier());
		item.setProperty(IWorkItem.CREATOR_PROPERTY, fRepository.loggedInContributor().getItemHandle());
		item.setProperty(IWorkItem.CREATION_DATE_PROPERTY, new Timestamp(System.currentTimeMillis()));
		item.setProperty(IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY, new java.util.ArrayList<String>(((WorkItemType) type).getCustomAttributes()));
		WorkItemClient client = (WorkItemClient) fRepository.getClientLibrary(com.ibm.team.workitem.client.IWorkItemClient.class);
		// its enumeration attributes start with the default literals of their enumerations
		for (com.ibm.team.workitem.common.model.IAttribute attribute : client.findAttributes(type.getProjectArea(), monitor))
			if (workItem.hasAttribute(attribute)) {
				Object enumeration = client.resolveEnumeration(attribute, monitor);
				if (enumeration instanceof team.platform.stubs.internal.Enumeration && !com.ibm.team.workitem.common.model.AttributeTypes.isListAttributeType(attribute.getAttributeType()))
					item.setProperty(attribute.getIdentifier(), ((team.platform.stubs.internal.Enumeration<?>) enumeration).getDefaultLiteral());
				else if (item.getProperty(attribute.getIdentifier()) == null) {
					// its category and owner start unassigned: the root category, the null contributor
					Object nullValue = attribute.getNullValue(client.getAuditableCommon(), monitor);
					if (nullValue instanceof com.ibm.team.repository.common.IItem)
						item.setProperty(attribute.getIdentifier(), ((com.ibm.team.repository.common.IItem) nullValue).getItemHandle());
				}
			}
		IWorkflowInfo workflow = client.findWorkflowInfo(workItem, monitor);
		if (workflow != null && workflow.getAllStateIds().length > 0) {
			Identifier<IState> first = workflow.getAllStateIds()[0];
			item.setProperty(IWorkItem.STATE_PROPERTY, first);
		}
		WorkItemWorkingCopyImpl copy = new WorkItemWorkingCopyImpl(this, fRepository, null, workItem);
		copy.fConnections++;
		fCopies.put(workItem.getItemId(), copy);
		return workItem;
	}

	public WorkItemWorkingCopy getWorkingCopy(IWorkItemHandle workItem) {
		return workItem == null ? null : fCopies.get(workItem.getItemId());
	}

	public void disconnect(IWorkItemHandle workItem) {
		WorkItemWorkingCopyImpl copy = fCopies.get(workItem.getItemId());
		if (copy != null && --copy.fConnections <= 0) {
			copy.fireEvent("aboutToBeDisposed", null); //$NON-NLS-1$
			fCopies.remove(workItem.getItemId());
		}
	}

	/**
	 * Stores each changed work item (a new one gets the next number); stale ones fail the whole save before anything is
	 * stored, reported together (MultiStaleDataException) with a reconcile report of each: its local state.
	 */
	public IDetailedStatus save(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		List<com.ibm.team.repository.common.IReconcileReport> stale = new java.util.ArrayList<com.ibm.team.repository.common.IReconcileReport>();
		for (WorkItemWorkingCopy copy : workingCopies)
			if (copy.isStale())
				stale.add(copy::getWorkItem);
		if (!stale.isEmpty()) {
			DetailedStatus status = DetailedStatus.createFromException(stale.get(0).getOutgoing() + " was changed by someone else", new com.ibm.team.workitem.common.model.MultiStaleDataException(stale.get(0).getOutgoing().toString(), stale)); //$NON-NLS-1$
			for (WorkItemWorkingCopy copy : workingCopies)
				copy.fireEvent("saveCanceled", status); //$NON-NLS-1$
			return status;
		}
		for (WorkItemWorkingCopy copy : workingCopies)
			copy.fireEvent("aboutToBeSaved", null); //$NON-NLS-1$
		// the server's save advisors refuse the whole save with their report
		List<com.ibm.team.process.common.advice.IReportInfo> infos = new java.util.ArrayList<com.ibm.team.process.common.advice.IReportInfo>();
		for (WorkItemWorkingCopy copy : workingCopies)
			infos.addAll(team.platform.stubs.internal.SaveAdvisors.check((WorkItemWorkingCopyImpl) copy, monitor));
		if (!infos.isEmpty()) {
			com.ibm.team.process.common.advice.IOperationReport report = () -> infos;
			DetailedStatus status = DetailedStatus.createFromException(infos.get(0).getSummary(), new com.ibm.team.process.common.advice.TeamOperationCanceledException(infos.get(0).getSummary(), report));
			status.setOperationReport(report);
			team.platform.stubs.internal.ui.OperationAdviceView.refused(report);
			for (WorkItemWorkingCopy copy : workingCopies)
				copy.fireEvent("saveCanceled", status); //$NON-NLS-1$
			return status;
		}
		DetailedStatus ok = new DetailedStatus(IStatus.OK, "team.platform.stubs", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		for (WorkItemWorkingCopy copy : workingCopies) {
			if (!copy.isDirty()) { // a working copy with no change is not stored again
				copy.fireEvent("saved", ok); //$NON-NLS-1$
				continue;
			}
			Auditable item = (Auditable) copy.getWorkItem();
			fSaving.add(item.getItemId());
			try {
				if (item.isNewItem())
					item.setProperty(IWorkItem.ID_PROPERTY, fRepository.store().nextWorkItemId());
				// Each stored state records when and by whom it was made (the history reads them).
				item.setProperty("modified", new java.sql.Timestamp(System.currentTimeMillis())); //$NON-NLS-1$
				item.setProperty("modifiedBy", fRepository.loggedInContributor() == null ? null : fRepository.loggedInContributor().getItemHandle()); //$NON-NLS-1$
				IWorkItem stored = (IWorkItem) fRepository.store().save(item);
				com.ibm.team.workitem.common.internal.model.WorkItemReferences references = (com.ibm.team.workitem.common.internal.model.WorkItemReferences) copy.getReferences();
				references.save();
				fRepository.store().linksSaved(stored.getStateId(), references.getCreatedLinks(), references.getDeletedLinks());
				((WorkItemWorkingCopyImpl) copy).reset(stored);
				WorkItemWorkingCopyImpl.inUI(() -> references.refresh(false)); // the stored links anew: the listeners hear of those stored or deleted elsewhere too
			} finally {
				fSaving.remove(item.getItemId());
			}
			copy.fireEvent("saved", ok); //$NON-NLS-1$
		}
		return ok;
	}

	public void refreshWithCurrent(IWorkItemHandle workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		refreshWithCurrent(workItem, false, monitor);
	}

	public void dispose() {
		fCopies.clear();
		MANAGERS.remove(this);
		fRepository.store().removeListener(fStoreListener);
	}

	/** A working copy of a work item that is not stored (e.g. a new one handed in), not yet connected. */
	public WorkItemWorkingCopy createNewUnconnected(IWorkItem workItem) {
		// the same new work item that another manager holds (e.g. made by an operation for the editor): its working copy, with its links and new comment
		for (WorkItemWorkingCopyManager m : MANAGERS)
			if (m.fCopies.get(workItem.getItemId()) != null && m.fCopies.get(workItem.getItemId()).getWorkItem() == workItem)
				return m.fCopies.get(workItem.getItemId());
		return new WorkItemWorkingCopyImpl(this, fRepository, null, workItem);
	}

	/** Connects a working copy made by createNewUnconnected. */
	public void connectNew(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) {
		WorkItemWorkingCopyImpl copy = (WorkItemWorkingCopyImpl) workingCopy;
		fCopies.put(copy.getWorkItem().getItemId(), copy);
		copy.fConnections++;
	}

	/** The stored links of the work item (the in-memory repository holds them all). */
	public List<ILink> findCachedLinks(IWorkItemHandle workItem) {
		return Links.find(fRepository, workItem);
	}

	/** Replaces the working copy's work item by the current stored state, unless keepChanges and it has changes. */
	public void refreshWithCurrent(IWorkItemHandle workItem, boolean keepChanges, IProgressMonitor monitor) throws TeamRepositoryException {
		WorkItemWorkingCopyImpl copy = fCopies.get(workItem.getItemId());
		if (copy != null) {
			IWorkItem current = (IWorkItem) fRepository.store().fetch(workItem);
			WorkItemWorkingCopyImpl.inUI(() -> {
				if (keepChanges && copy.isDirty())
					return; // checked when it resets: an operation that connected it too may have changed it meanwhile (a link added by Capture Screen)
				copy.reset(current);
				((com.ibm.team.workitem.common.internal.model.WorkItemReferences) copy.getReferences()).refresh(false); // and the stored links
				copy.fireEvent("reverted", null); //$NON-NLS-1$
			});
		}
	}

	/**
	 * Brings the working copy up to the current stored state, keeping its changes: each property
	 * changed here since the base state is set again on the current state. A property changed both
	 * here and in the stored state to another value cannot be merged: then the merge fails with
	 * UnmergableChangesException, unless dropUnmergableChanges, which keeps the stored value.
	 */
	public void mergeWithCurrent(IWorkItemHandle workItem, boolean dropUnmergableChanges, IProgressMonitor monitor) throws TeamRepositoryException, UnmergableChangesException {
		WorkItemWorkingCopyImpl copy = fCopies.get(workItem.getItemId());
		if (copy == null)
			return;
		Auditable current = fRepository.store().fetch(workItem);
		Auditable base = (Auditable) copy.getBaseState();
		Auditable local = (Auditable) copy.getWorkItem();
		java.util.Map<String, Object> changes = new java.util.LinkedHashMap<String, Object>();
		java.util.Set<String> names = new java.util.HashSet<String>(local.getProperties().keySet());
		if (base != null)
			names.addAll(base.getProperties().keySet());
		for (String name : names) {
			Object localValue = local.getProperty(name);
			Object baseValue = base == null ? null : base.getProperty(name);
			if (WorkItemWorkingCopyImpl.sameValue(localValue, baseValue)) // (a list only read here is no change)
				continue;
			Object currentValue = current.getProperty(name);
			if (!WorkItemWorkingCopyImpl.sameValue(baseValue, currentValue) && !java.util.Objects.equals(localValue, currentValue)) {
				if (!dropUnmergableChanges)
					throw new UnmergableChangesException();
				continue;
			}
			changes.put(name, localValue);
		}
		copy.reset((IWorkItem) current);
		// the stored links, with the links added and removed here (the references' listeners hear of them in the UI thread)
		WorkItemWorkingCopyImpl.inUI(() -> ((com.ibm.team.workitem.common.internal.model.WorkItemReferences) copy.getReferences()).refresh(true));
		for (java.util.Map.Entry<String, Object> change : changes.entrySet())
			((Auditable) copy.getWorkItem()).setProperty(change.getKey(), change.getValue());
		// the work item listeners hear of the attributes the merge brought in (as of any change of the work item)
		copy.fireChangedSince(local.getProperties());
		copy.fireEvent("staleState", null); //$NON-NLS-1$
	}
}
