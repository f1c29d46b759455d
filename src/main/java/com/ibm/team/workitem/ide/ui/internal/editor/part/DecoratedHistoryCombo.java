/*
 * A work item attribute combo whose choices are loaded by a background job and then cut down to
 * recently used items plus a "more" entry. The nested job's runInBackground resolves the category
 * or iteration history, fetches the null value and full value set from a value set provider, and
 * records which iterations are backlog iterations. Its runInUI pushes those results into the combo
 * through setComboValues. The job reads the work item given to setWorkItem, so that call must come
 * before scheduleJob. openMoreDialog opens an item picker for category and interval attributes and
 * records the pick in the matching history.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.ValueSetProvider;
import com.ibm.team.workitem.common.internal.ValueSetProviderRegistry;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerContext;
import com.ibm.team.workitem.ide.ui.internal.editor.itempicker.ItemPickerManager;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.history.CategorySelectionHistoryManager;
import com.ibm.team.workitem.rcp.ui.internal.history.ItemSelectionHistory;
import com.ibm.team.workitem.ide.ui.internal.history.IterationSelectionHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;

public class DecoratedHistoryCombo extends DecoratedCombo {

	public final static String DIALOG_CANCELED = "DecoratedHistoryCombo.dialog_canceled"; //$NON-NLS-1$
	
	/**
	 * Shown as the only choice while values are being fetched, or while the category history still
	 * has unresolved entries.
	 */
	public static final String RETRIEVEENTRY = Messages.DecoratedHistoryCombo_RETRIEVING;
	/**
	 * Shown when there is no history and no value set was loaded; getValue treats a selection of
	 * it as a request to reload.
	 */
	private static final String ERROR = Messages.DecoratedHistoryCombo_ERROR_SETTING_VALUES;

	/**
	 * Read by the background job, which cancels itself when this is null.
	 */
	private IWorkItem fWorkItem;
	/**
	 * Set only for category attributes, just as fIterationHistory is set only for interval
	 * attributes; setComboValues picks its layout from which of the two is non-null.
	 */
	private ItemSelectionHistory fHistory;
	private Object fNullValue = null;
	private Object[] fFullValueSet = null;
	private Object fDefaultValue = null;
	private IterationSelectionHistory fIterationHistory;
	/**
	 * UUIDs of value set iterations whose path is a backlog path of the project area; each job run
	 * adds to this set and nothing clears it.
	 */
	private Set<String> fBacklogIterationIds = new HashSet<String>();
	/**
	 * Null until getCurrentIterationIds first runs.
	 */
	private Set<String> fCurrentIterationIds;
	private ViewerFilter fDateFilter;

	private final IAttribute fAttribute;
	private final ComboUpdaterJob fUpdaterJob;
	/**
	 * Not final because the constructor may replace an unknown id with the fallback provider.
	 */
	private ValueSetProvider fValueSetProvider;

	private final class ComboUpdaterJob extends UIUpdaterJob { 

		public ComboUpdaterJob(String name) {
			super(name);
		}

		@Override
		public IStatus runInBackground(IProgressMonitor monitor) {
			// 100 units: 20 for iteration history, 20 for resolving history, 5 for the null value,
			// 20 for the value set, 5 plus 20 for backlog marking and 10 for the default;
			// setWorkRemaining re-bases the rest when a step is skipped.
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			if (fWorkItem == null) {
				return Status.CANCEL_STATUS;
			}
			ITeamRepository teamRepository;
			try {
				teamRepository = (ITeamRepository) fWorkItem.getOrigin();
				IWorkItemCommon workItemCommon = (IWorkItemCommon) teamRepository.getClientLibrary(IWorkItemCommon.class);
				if ("category".equals(fAttribute.getAttributeType())) { //$NON-NLS-1$
					fHistory = CategorySelectionHistoryManager.getHistory(fWorkItem.getProjectArea());
				} else if ("interval".equals(fAttribute.getAttributeType())) { //$NON-NLS-1$
					fIterationHistory = IterationSelectionHistory.getInstance(fWorkItem.getProjectArea());
					fIterationHistory.initialize(progress.newChild(20));
				}
				progress.setWorkRemaining(80);
				if (fHistory != null) {
					fHistory.resolveHistory(fWorkItem, progress.newChild(20));
					// setWorkItem may have cleared the work item while the history was resolving,
					// so the job stops without reporting anything.
					if (fWorkItem == null) {
						return Status.CANCEL_STATUS; // just go quiet
					}
				}	
				progress.setWorkRemaining(60);
				fNullValue = fValueSetProvider.getNullValue(fAttribute, fWorkItem, workItemCommon, progress.newChild(5));
				List<Object> valueSet = new ArrayList<Object>(fValueSetProvider.getValueSet(fAttribute, fWorkItem, workItemCommon, progress.newChild(20)));
				if ("deliverable".equals(fAttribute.getAttributeType())) { //$NON-NLS-1$
					// add null value as preferred deliverable
					if (!valueSet.contains(fNullValue)) {
						// Inserting at index 0 puts the null value first in the full value set.
						valueSet.add(0, fNullValue);
					}
				} else if ("interval".equals(fAttribute.getAttributeType())) { //$NON-NLS-1$
					IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
					Set<String> backlogIterationPaths = IterationsHelper.getProjectAreaBacklogIterationPaths(fWorkItem.getProjectArea(), 
							auditableClient, progress.newChild(5));			
					// The 20 units are shared one per value, so 40 values get half a unit each.
					SubMonitor loopProgress = progress.newChild(20).setWorkRemaining(valueSet.size());
					for (Object value : valueSet) {
						if (value instanceof IIteration) {
							IIteration iteration = (IIteration) value;
							String iterationPath = IterationsHelper.createIterationPath(iteration, auditableClient, 
									loopProgress.newChild(1));
							if (backlogIterationPaths.contains(iterationPath)) {
								fBacklogIterationIds.add(iteration.getItemId().getUuidValue());
							}
						}
					}
				}
				progress.setWorkRemaining(10);
				fFullValueSet = valueSet.toArray();
				// Subclasses supply the default through this hook; it is cached for
				// openMoreDialog's initial selection.
				fDefaultValue = getDefaultValue(progress.newChild(10));
			} catch (TeamRepositoryException x) {
				// Fields set before the failure keep their new values; those not yet reached keep
				// their previous ones.
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, //$NON-NLS-1$
					Messages.DecoratedHistoryCombo_EXCEPTION_UPDATING_VALUESET, x);
			}
			return Status.OK_STATUS;
		}

		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			// The combo may have been disposed while the background part ran.
			if (getCombo().isDisposed()) {
				return Status.CANCEL_STATUS;
			}

			setNullValue(fNullValue);
			setComboValues();
			
			return Status.OK_STATUS;
		}
	}

	public DecoratedHistoryCombo(Composite parent, int style, int decorations,
			IAttribute attribute, String valueSetProviderId) {
		super(parent, style, decorations);
		fAttribute = attribute;
		fValueSetProvider = ValueSetProviderRegistry.getValueSetProvider(valueSetProviderId);
		if (fValueSetProvider == null) {
			fValueSetProvider = ValueSetProviderRegistry.getFallBackValueSetProvider();
		}
		// The job name includes the attribute identifier.
		fUpdaterJob = new ComboUpdaterJob(
		        NLS.bind(Messages.DecoratedHistoryCombo_UPDATE_ATTRIBUTE_VALUES, fAttribute.getIdentifier(), new Object[0]));
	}

	public void setWorkItem(IWorkItem workItem) {
		fWorkItem = workItem;
	}
	
    public Object[] getFullValueSet() {
        // Null until the background job has finished at least once.
        return fFullValueSet;
    }
    
	public void scheduleJob() {
		if (fUpdaterJob != null) {
			// The placeholder is visible until runInUI replaces it.
			setValueSet(new Object[] { RETRIEVEENTRY });
			fUpdaterJob.schedule();
		}
	}
	
	public IterationSelectionHistory getIterationHistory() {
		return fIterationHistory;
	}

	public Object getCachedDefaultValue() {
	    return fDefaultValue;
	}

	public Set<String> getBacklogIterationIds() {
		// Returns the live set, not a copy.
		return fBacklogIterationIds;
	}

	/**
	 * The item ids of the current iterations (the current milestones of the development lines of
	 * the work item's project area), found on first use.
	 */
	public Set<String> getCurrentIterationIds() {
		// Computed only once: a failure or a missing work item on the first call leaves an empty
		// set cached for good.
		if (fCurrentIterationIds == null) {
			fCurrentIterationIds = new HashSet<String>();
			if (fWorkItem != null) {
				try {
					ITeamRepository repository = (ITeamRepository) fWorkItem.getOrigin();
					IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
					IWorkItemCommon workItemCommon = (IWorkItemCommon) repository.getClientLibrary(IWorkItemCommon.class);
					IDevelopmentLine line = ((WorkItemCommon) workItemCommon).findDevelopmentLine(fWorkItem.getProjectArea(), null);
					// At most one milestone is found, so the set holds zero or one id.
					IIterationHandle current = line == null ? null : IterationsHelper.findCurrentMilestone(auditableClient, line, null);
					if (current != null) {
						fCurrentIterationIds.add(current.getItemId().getUuidValue());
					}
				} catch (TeamRepositoryException x) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.DecoratedHistoryCombo_EXCEPTION_UPDATING_VALUESET, x);
				}
			}
		}
		return fCurrentIterationIds;
	}

	/** Leaves out of the values shown those the filter does not select (e.g. past iterations). */
	public void setFilterByDate(ViewerFilter filter) {
		fDateFilter = filter;
	}

	@Override
	public void setValueSet(Object[] valueSet) {
		// With no filter, or a null array, values pass through unchanged.
		if (fDateFilter == null || valueSet == null) {
			super.setValueSet(valueSet);
			return;
		}
		List<Object> shown = new ArrayList<Object>();
		for (Object value : valueSet) {
			// Only IIteration values are tested, so the null value and placeholder strings always
			// stay; the filter gets null viewer and parent and must work from the element alone.
			if (!(value instanceof IIteration) || fDateFilter.select(null, null, value)) {
				shown.add(value);
			}
		}
		super.setValueSet(shown.toArray());
	}

	protected Object getDefaultValue(IProgressMonitor monitor) {
	    // Base behaviour has no default.
	    return null;
    }

	@Override
	public Object getValue() {
		Object value = super.getValue();
		// Picking the error placeholder starts a reload and is reported as no value.
		if (value instanceof String && ((String)value).equals(ERROR)) {
			fUpdaterJob.schedule();
			value = null;
		}
		return value;
	}

	protected Object openMoreDialog() {
		// Only category and interval attributes have a picker here.
		if (!"category".equals(fAttribute.getAttributeType()) &&  //$NON-NLS-1$
				!"interval".equals(fAttribute.getAttributeType())) { //$NON-NLS-1$
			return null;
		}

		IItemPicker picker = ItemPickerManager.getItemPicker(AttributeTypes.getItemType(fAttribute.getAttributeType()));
		if (picker != null) {
			Object defaultValue = getCachedDefaultValue();
            List<IItemHandle> initialSelection = Collections.emptyList();
            // The cached default is preselected only when it is an item handle; otherwise the
            // picker opens with nothing selected.
            if (defaultValue instanceof IItemHandle) {
            	initialSelection = Collections.singletonList((IItemHandle)defaultValue);
            }
            
            IItemPickerContext context = ItemPickerContext.builder()
            		.shell(getCombo().getShell())
            		.workItem(fWorkItem)
            		.initialSelection(initialSelection)
            		.includeArchived(false)
            		.build();
            Object result = picker.getItemResult(context);
			// A non-OK picker status, such as a cancelled dialog, returns null and leaves both
			// histories unchanged.
			if (!picker.getStatus().isOK()) {
				return null;
			}
			
			if (fIterationHistory != null && result instanceof IIteration) {
				fIterationHistory.addIteration((IIteration) result);
			}
			if (fHistory != null && result instanceof IItem) {
		        fHistory.add((IItem) result);
			}
			return result;
		}
		return null;
	}

	protected void setComboValues() {
		// Without history the whole value set is shown, or the error placeholder if loading
		// failed.
		if (fHistory == null && fIterationHistory == null) {
			if (fFullValueSet != null) {
				setValueSet(fFullValueSet);
			} else {
				setValueSet(new Object[]{ERROR});
			}
			return;
		}
		// Unresolved history entries cannot be shown yet, so the placeholder stays and the job
		// runs again to resolve them.
		if (fHistory != null && fHistory.hasUnresolvedEntries()) {
			setValueSet(new Object[] { RETRIEVEENTRY });
			if (!fHistory.isResolving()) { // only schedule if not already in progress
				fUpdaterJob.schedule();
			}
			return;
		}
		List<Object> result = new ArrayList<Object>();
		if ("interval".equals(fAttribute.getAttributeType())) { //$NON-NLS-1$
			// With maxSize 20 and historySize 5, the first 15 full values are taken, then recent
			// iterations not already listed are added until there are 20.
			int maxSize = WorkItemIDEUIPlugin.getDefault().getPreferenceStore().getInt("com.ibm.team.workitem.ide.ui.MaximalIterationCombo.size"); //$NON-NLS-1$
			int historySize = WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getInt("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size"); //$NON-NLS-1$
			// fill with values, leaving room for the recent iterations
			for (Object cur: fFullValueSet) {
				if (result.size() >= maxSize - historySize) {
					break;
				}
				result.add(cur);				
			}
			if (fIterationHistory != null && !fIterationHistory.isEmpty()) {
				List<IIteration> iterations = fIterationHistory.getIterations();
				for (IIteration cur: iterations) {
					if (result.size() >= maxSize) {
						break;
					}
					if (!result.contains(cur)) {
						result.add(cur);
					}
				}
			}
		} else {
			// Categories show only history entries; the rest are reached through the more entry.
			IItem hist[] = fHistory.getHistory();
			for (int idx = 0; idx < hist.length; idx++) {
				result.add(hist[idx]);
			}
		}
		// The null value is added once and MORE_ENTRY always comes last; setValueSet then applies
		// any date filter.
		if (!result.contains(fNullValue)) {
			result.add(fNullValue);
		}
		result.add(MORE_ENTRY);
		setValueSet(result.toArray());
	}

}
