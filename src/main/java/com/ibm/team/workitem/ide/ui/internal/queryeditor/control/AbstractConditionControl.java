package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ConditionSelectionProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.ConvertingValueSelectionProvider;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * A condition control is responsible for presenting a concrete control that
 * allows the user to select and configure the operation to be used for the
 * condition. If not stated otherwise, the control must be based on the
 * expression contained in the conditional query clause.
 * <p>
 * An inheritor of this abstract implementation is responsible for implementing
 * the <code>createContent</code> to create the UI of the condition control.
 * </p>
 */
public abstract class AbstractConditionControl extends AbstractSelectionProvider implements IConditionControl {

	private IValueConverter fConverter;
	private ConvertingValueSelectionProvider fSelectionProvider;
	private ConditionControlInput fInput;
	private IInputProvider fInputProvider;
	private IConditionControlSite fSite;
	
	/**
	 * The job fetches the resolved input in the background, then applies it on the UI thread; both
	 * halves read fields of the enclosing control, so fInput and fInputProvider must be set before
	 * scheduling.
	 */
	private UIUpdaterJob fRefreshJob = new UIUpdaterJob(Messages.AbstractConditionControl_INITIALIZING_INPUT) {
		
		private IStatus fStatus;
		
		private Object fResolvedInput;
		
		public IStatus runInBackground(org.eclipse.core.runtime.IProgressMonitor monitor) {
			try {
				fResolvedInput = fInputProvider.createInput(fInput.getProjectArea(), fInput.getValues(), monitor);
				fStatus = Status.OK_STATUS;
			} catch (TeamRepositoryException e) {
				fStatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.AbstractConditionControl_LOADING_INPUT_ERROR, e); //$NON-NLS-1$
				WorkItemIDEUIPlugin.getDefault().log(fStatus);
				return Status.OK_STATUS;
			}
			
			return Status.OK_STATUS;
		};
		
		public IStatus runInUI(IProgressMonitor monitor) {
			// The site may have been disposed while the background half ran; then the result is
			// dropped.
			if (!fSite.isDisposed()) {
				if (fStatus.isOK()) {
					fSite.showStatusText(""); //$NON-NLS-1$
					inputChanged(fResolvedInput);
					// The selection is restored only after inputChanged, so the subclass already
					// holds the new input when the selection is applied.
					if (fSelectionProvider != null)
						restoreLastSelection(fSelectionProvider.getLastSelection(true));
				} else {
					fSite.showStatusText(fStatus.getMessage());
				}
			}
			return super.runInUI(monitor);
		}
	};

	public void init(IConditionControlSite site) {
		fSite = site;
	}

	public void setInputProvider(IInputProvider provider) {
		fInputProvider = provider;
	}

	public void setConverter(IValueConverter converter) {
		fConverter = converter;
		if (fSelectionProvider != null){
			fSelectionProvider.setValueConverter(converter);
		}
	}

	/**
	 * The default implementation assumes that the <code>input</code> is a
	 * {@link ConditionControlInput} and that the control works on an
	 * <code>EditableAttributeExpression</code>.
	 * <p>
	 * If an {@link IInputProvider} has been set by
	 * {@link #setInputProvider(IInputProvider)} the
	 * <code>resolvedInput</code> is passed to <code>inputChanged</code>.
	 * </p>
	 */
	public void setInput(ConditionControlInput input) {
		fInput = input;
		// With a provider the input is resolved asynchronously and inputChanged runs later on the
		// UI thread; without one the raw ConditionControlInput is passed on at once.
		if (fInputProvider != null){
			refreshInput();
		} else {
			inputChanged(input);
		}
	}

	/**
	 * Returns this controls input that was set through {@link #setInput(ConditionControlInput)}.
	 * 
	 * @return the condition controls input
	 */
	protected ConditionControlInput getInput() {
		return fInput;
	}

	private void refreshInput() {
		if (fInputProvider != null) {
			fSite.showStatusText(Messages.AbstractConditionControl_LOADING_INPUT_MESSAGE);
			// Until the job finishes, the site gets a selection provider backed by the expression
			// itself, so the current values stay available while the control is loading.
			fSite.setSelectionProvider(new ConditionSelectionProvider(fInput.getExpression()));
			fRefreshJob.schedule();
		}
	}

	protected boolean hasInputProvider() {
		if (fInputProvider != null){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The default accepts any operator; returning null means no replacement operator is proposed.
	 */
	public AttributeOperation validateOperator(AttributeOperation currentOperator, Collection<Object> values) {
		return null;
	}

	public ISelectionProvider getSelectionProvider() {
		// Created lazily on first request; setConverter also updates it if it already exists, so
		// the converter may be set before or after this call.
		if (fSelectionProvider == null) {
			fSelectionProvider = new ConvertingValueSelectionProvider(this);
			fSelectionProvider.setValueConverter(fConverter);
		}
		return fSelectionProvider;
	}

	protected IConditionControlSite getSite() {
		return fSite;
	}

	public boolean hasToolBarContributions() {
		return false;
	}

	/**
	 * Controls that take values from an input widget override this to enable or disable it; the
	 * others have nothing to disable.
	 */
	public void setEnabled(boolean enabled) {
	}


	/**
	 * Restores the last selection after scheduling and input refresh. The
	 * default implementation simply sets the last selection as the current one.
	 * 
	 * @param selection
	 */
	protected void restoreLastSelection(ISelection selection) {
		setSelection(selection);
	}

	/**
	 * Implement this method to react on changed input. <code>newInput</code>
	 * is the resolved input of this control.
	 * 
	 * @param newInput
	 *            The new resolved input of this control
	 */
	protected abstract void inputChanged(Object newInput);
}
