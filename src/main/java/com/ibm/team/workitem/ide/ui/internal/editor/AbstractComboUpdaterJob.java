package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Loads the value set of a combo off the UI thread (getValueSet) and shows it in the combo.
 */
public abstract class AbstractComboUpdaterJob extends UIUpdaterJob {

	/** The delay of scheduleDefered, which lets several changes in a row load once. */
	private static final long DEFER_DELAY = 500;

	/** A value set and the value that stands for null in it. */
	public static class ComboValueSet {
		private final Object[] fValueSet;
		private final Object fDefaultValue;

		public ComboValueSet(Object[] valueSet, Object defaultValue) {
			// A null value set becomes empty, so getValueSet never returns null.
			fValueSet = valueSet == null ? new Object[0] : valueSet;
			fDefaultValue = defaultValue;
		}

		public Object[] getValueSet() {
			return fValueSet;
		}

		public Object getDefaultValue() {
			return fDefaultValue;
		}
	}

	protected final DecoratedCombo fCombo;
	/** The value set loaded by the last run. */
	protected ComboValueSet fComboInput = new ComboValueSet(new Object[0], null);

	public AbstractComboUpdaterJob(String name, DecoratedCombo combo) {
		super(name);
		fCombo = combo;
		// A system job, so the load is not shown in the progress views.
		setSystem(true);
	}

	protected abstract ComboValueSet getValueSet(IProgressMonitor monitor) throws TeamRepositoryException;

	/** Shows the retrieving entry and loads the value set now. */
	public void scheduleJob() {
		// The retrieving entry makes isStillRetrieving true until runInUI shows the loaded set.
		if (!fCombo.getCombo().isDisposed()) {
			fCombo.setValueSet(new Object[] { DecoratedCombo.RETRIEVE_ENTRY });
		}
		// Drops a run that is still waiting, so the load starts from now.
		cancel();
		schedule();
	}

	/** Loads the value set a little later; a new call before the load starts postpones it. */
	public void scheduleDefered() {
		// Cancelling first restarts the delay: calls at 0 and 300 ms give one load at about 800
		// ms.
		cancel();
		schedule(DEFER_DELAY);
	}

	@Override
	public IStatus runInBackground(IProgressMonitor monitor) {
		try {
			ComboValueSet valueSet = getValueSet(monitor);
			// A null result keeps the last loaded set, so runInUI shows it again instead of the
			// retrieving entry.
			if (valueSet != null) {
				fComboInput = valueSet;
			}
		} catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", getName(), e); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus runInUI(IProgressMonitor monitor) {
		// The combo may have been disposed while the value set was loading.
		if (fCombo.getCombo().isDisposed()) {
			return Status.CANCEL_STATUS;
		}
		fCombo.setNullValue(fComboInput.getDefaultValue());
		fCombo.setValueSet(fComboInput.getValueSet());
		return Status.OK_STATUS;
	}
}
