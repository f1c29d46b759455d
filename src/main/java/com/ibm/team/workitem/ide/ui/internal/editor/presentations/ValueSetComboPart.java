package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ValueSetLiteral;
import com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.LiteralDTO;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.RcpFactory;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.ValueSetUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Presentation to use for {@link ValueSetLiteral}
 */
public class ValueSetComboPart extends AttributePart {

	/** Label showing the attribute's name  */
	private RequiredPropertyLabel fAttributeName;
	/** Control for displaying (and editing) selector */
	private DecoratedCombo fCombo;
	/** Control for read-only display */
	private DecoratedFormsText fReadOnlyText;
	/** Job to update list of choices in the combo */
	private ValueSetUpdaterJob fUpdater;
	/** Label provider for displaying value */
	private LabelProvider fLabelProvider;
	/** List of {@link LiteralDTO}s for the combo */
	private List<LiteralDTO> fLiterals;
	
	/**
	 * Label provider for attribute values.
	 */
	public static class ValueSetLabelProvider extends LabelProvider {
		private ResourceManager fResourceManager;
		
		ValueSetLabelProvider(ResourceManager resourceManager) {
			fResourceManager = resourceManager;
		}

		@Override
		public Image getImage(Object element) {
			ImageDescriptor desc = ImagePool.EMPTY;
			// Elements without an icon URL get the empty icon.
			if(element instanceof LiteralDTO && ((LiteralDTO)element).getIconUrl() != null) {
				try {
					desc = WorkItemUI.getImageDescriptor(new URL(((LiteralDTO)element).getIconUrl()));
				} catch (MalformedURLException e) {
					// ignore
				}
			}
			return JazzResources.getImageWithDefault(fResourceManager, desc);
		}
		
		@Override
		public String getText(Object element) {
			if(element instanceof LiteralDTO) {
				return ((LiteralDTO) element).getLabel();
			} else if(element != null && element.toString().length() > 0) {
				return element.toString();
			} else {
				return Messages.ValueSetComboPart_UNASSIGNED_LABEL;
			}
		}
	}
	
	/**
	 * Listen for saves and schedule an update to get valid range.
	 */
	private final IWorkingCopyListener fWorkItemListener = new IWorkingCopyListener() {

		public void workingCopyEvent(WorkingCopyEvent event) {
			// A save can change which values are valid, so the choices are refetched after it.
			if (fUpdater != null && event.hasType("saved")) { //$NON-NLS-1$
				fUpdater.scheduleDelayed();
			}
		}
	};
	
	private class ValueSetComboUpdater extends ValueSetUpdaterJob {
		private boolean isError = false;
		
		public ValueSetComboUpdater(String name, IProjectAreaHandle projectArea,
				String attributeId, String filter) {
			super(name, projectArea, attributeId, filter);
		}

		// Use the part's current working copy.
		@Override
		protected WorkItemWorkingCopy getWorkingCopy() {
			return fWorkingCopy;
		}
		
		// Each run starts without error; onError sets it again when this run fails.
		@Override
		public IStatus runInBackground(IProgressMonitor monitor) {
			isError = false;
			return super.runInBackground(monitor);
		}
		
		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			// The job can run after the editor closed; touching a disposed combo would throw, so
			// it cancels instead.
			if (fCombo.getCombo().isDisposed()) {
				return Status.CANCEL_STATUS;
			}
			// An empty value set disables the combo, leaving only the "unassigned" entry
			// unreachable by the user.
			if (fValueSet.size() == 0) {
				fCombo.getCombo().setEnabled(false);
			} else {
				fCombo.getCombo().setEnabled(true);
			}
			
			IStatus status = super.runInUI(monitor);
			// The warning decoration is refreshed only after a clean run, so the next clean run
			// after an error clears the error status through this path.
			if (isError == false && status.getSeverity() != IStatus.ERROR && status.getSeverity() != IStatus.CANCEL) {
				// update warning decoration
				updateWarningDecoration();
			}
			return status;
		}
		
		/**
		 * Sets the combo's value set.
		 * 
		 * @param literals Content for combo
		 */
		protected void setValueSet(List<LiteralDTO> literals) {
			fLiterals = literals;
			
			// Keep current value
			Object oldValue = fCombo.getValue();
			
			// Check whether the current value is contained in the literals
			boolean oldValueExists = false;
			// A null or empty current value maps to the "unassigned" entry, so it counts as
			// present and needs no extra slot.
			if ( oldValue == null || getValueId(oldValue).equals("") ) { //$NON-NLS-1$
				oldValueExists = true;
			}
			else { 
				for(LiteralDTO literal : literals) {
					// Compares identifiers rather than objects, so a plain value and a LiteralDTO
					// with the same id match.
					if ( getValueId(oldValue).equals((String)literal.getId()) ) {
						oldValueExists = true;
						break;
					}
				}
			}
			
			// Construct combo contents
			LiteralDTO[] valueSet = new LiteralDTO[literals.size() + 1 + (oldValueExists?0:1)];
			valueSet[0] = RcpFactory.eINSTANCE.createLiteralDTO();
			valueSet[0].setId( "" ); //$NON-NLS-1$
			valueSet[0].setLabel( Messages.ValueSetComboPart_UNASSIGNED_LABEL );
			if ( oldValueExists == false ) {
				valueSet[1] = RcpFactory.eINSTANCE.createLiteralDTO();
				// The stale value's id doubles as its label, since no literal supplies a label for
				// it.
				valueSet[1].setId( getValueId(oldValue) );
				valueSet[1].setLabel( getValueId(oldValue) );
			}
			int i = oldValueExists?1:2;
			for(LiteralDTO literal : literals) {
				valueSet[i] = literal;
				i++;
			}
			fCombo.setValueSet(valueSet);		
		}
		
		protected void onError(StatusResultDTO result) {
			isError = true;
			
			// If an exception is returned, we want to know about it.
			IStatus status;
			Throwable exception = null;
			if (result.getException() != null) {
				exception = Utils.getException(result.getException());
				if (exception != null) {
					WorkItemIDEUIPlugin.getDefault().log(exception.getMessage(), exception);
				}
			}
			String errorMsg = result.getMessage();
			if (errorMsg != null) {
				status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, errorMsg, exception); //$NON-NLS-1$
			} else {
				// Without a message there is nothing to show the user; only the exception, if any,
				// has been logged.
				return;
			}
			
			final IStatus finalStatus = status;
			// onError may be called off the UI thread, so the status is applied to the widget
			// through a UIJob.
			UIJob job = new UIJob(Display.getDefault(), "") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// There was a real error, so we want to show it.
					fPresentationUpdater.setStatus(finalStatus);
					return Status.OK_STATUS;
				}};
			job.schedule();
		}
	}
	
	private IPresentationUpdater fPresentationUpdater = new IPresentationUpdater() {
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			if(fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			if(fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
				TeamFormUtil.setVisible(fReadOnlyText.getLayoutControl(), visible);
				changedControls.add(fReadOnlyText.getLayoutControl());
			}
			if(fCombo != null && !fCombo.getLayoutControl().isDisposed()) {
				TeamFormUtil.setVisible(fCombo.getLayoutControl(), visible);
				changedControls.add(fCombo.getLayoutControl());
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
		
		public void setData(Object data) {
			// Do nothing
		}

		public void setRequired(boolean required) {
			if(fAttributeName != null && !fAttributeName.isDisposed()) {
            
				fAttributeName.setRequired(required);    
			}
		}
		
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
		public void dependencyChanged(List<String> attributeIdentifiers) {
			// The valid range may have changed, so update it.
			if(fUpdater != null && fCombo != null && !fCombo.getCombo().isDisposed()) {
				fUpdater.scheduleDelayed();
			}
		}
		
		public void setStatus(IStatus s) {
			// A non-OK status is shown on the combo; an OK status restores
			// the warning decoration.
			if(fCombo != null && !fCombo.getLayoutControl().isDisposed()) {
				// An OK status does not simply clear the combo; it recomputes the not-applicable
				// warning, which may still apply.
				if ( s.isOK() == true ) updateWarningDecoration();
				else fCombo.setStatus(s);
			}
		}
		
		public void attributeChanged(WorkItemChangeEvent changeEvent) {
			// The value of the attribute modified the work item, so refresh.
			readAttribute();
		}
	};

	private void updateWarningDecoration() {
		Object candidate = fCombo.getValue();
		// A value not in the current literals stays selected but is marked with a warning rather
		// than rejected.
		if ( isValid(candidate) == false ) {
			fCombo.setStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.ValueSetComboPart_NOT_APPLICABLE)); //$NON-NLS-1$
		}
		else {
			fCombo.setStatus(Status.OK_STATUS);
		}
		
	}
	
	/**
	 * Indicates whether a candidate value is applicable/valid per value set.
	 * 
	 * @param candidate Candidate value
	 * @return Whether the candidate is valid per value set
	 */
	private boolean isValid(Object candidate) {
		// An empty id is always valid, and before the first value set arrives every value is
		// treated as valid so no warning shows early.
		if ( getValueId(candidate).equals("") || fLiterals == null ) return true;
		for(LiteralDTO literal : fLiterals) {
			if ( literal.getId().equals(getValueId(candidate)) ) return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.AttributePart#createContent(com.ibm.team.ui.editor.ITeamFormLayout)
	 */
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		if(isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		// Tied to the parent so icons created by the label provider are released when the parent
		// is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		
		fLabelProvider = new ValueSetLabelProvider(resourceManager);
		// Exactly one of fReadOnlyText or fCombo is created, decided once here; later read-only
		// changes only enable or disable the combo.
		if (isReadOnly()) {
			fReadOnlyText = new DecoratedFormsText(parent, getSite(), SWT.READ_ONLY,
					1, getBackgroundStyle());
			initAccessible(fReadOnlyText.getText());
			Util.addWidthHint(fReadOnlyText.getLayoutControl());
			formLayout.add(fReadOnlyText.getLayoutControl(), "content"); //$NON-NLS-1$
			fReadOnlyText.setLabelProvider(fLabelProvider);
		} else {
			fCombo = new DecoratedCombo(parent, SWT.READ_ONLY,
					1);
			initAccessible(fCombo.getCombo());
			// set our own background so it matches the form and doesn't look gray
			toolkit.adapt(fCombo, true, false, getBackgroundStyle());
			Util.addWidthHint(fCombo.getLayoutControl());
			formLayout.add(fCombo.getLayoutControl(), "content"); //$NON-NLS-1$
			fCombo.setLabelProvider(fLabelProvider);
			fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					updateAttribute();
				}
			});
			// The provider id is computed, with a default, but the updater below receives null as
			// its filter and is not given this id.
			String providerId = getValueSetProviderId();
			if (providerId == null) {
				providerId = "com.ibm.team.workitem.common.enumerationValueSetProvider"; //$NON-NLS-1$
			}
			fUpdater = new ValueSetComboUpdater(NLS.bind(Messages.ValueSetComboPart_ATTRIBUTE_UPDATE, getAttribute().getDisplayName()),
					getAttribute().getProjectArea(), getAttribute().getIdentifier(), null);
		}
		
	}
	
	protected void readAttribute() {
		Object value = null;
		if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
			value = workItem.getValue(getAttribute());
		}
		if(fCombo != null) {
			fCombo.setValue(value);
			updateWarningDecoration();
		} else if(fReadOnlyText != null) {
			fReadOnlyText.setValue(value);
		}
	}
	
	protected void updateAttribute() {
		if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			// The "unassigned" entry has id "", so selecting it stores an empty string, not null.
			String val = getIdentifier(fCombo.getValue());
			// only update the work item if something has changed
			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
			String currentValue = getIdentifier(workItem.getValue(getAttribute()));
			// Writes only on a real change, so re-selecting the current value does not mark the
			// work item dirty. Both values are compared as identifier strings.
			if ((val == null && currentValue != null) || (val != null && !val.equals(currentValue))) {
				fWorkingCopy.getWorkItem().setValue(getAttribute(), val);
			}
		}
	}

	protected void doUpdateReadOnly(boolean readOnly) {
		if (fCombo != null && !fCombo.getCombo().isDisposed()) {
			fCombo.getCombo().setEnabled(!readOnly);
		}
	}
	
	/**
	 * Get the identifier for the given object.
	 * (This is the id of the Literal.)
	 * 
	 * @param value Value to return id of
	 * @return The id of the literal, if it came from the provider; otherwise, the toString() value
	 */
	private String getIdentifier(Object value) {	
		if (value instanceof LiteralDTO) {
			value = ((LiteralDTO) value).getId();
		}
		return value == null ? null : value.toString();
	}
	
	public void setFocus() {
		if(fCombo != null && !fCombo.getCombo().isDisposed()) {
			fCombo.getCombo().setFocus();
		} else if(fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
			fReadOnlyText.getText().setFocus();
		}
	}

	public void setInput(Object input) {
		// Clean-up any existing listeners and editor input
		removeListeners();
		// Initialize the content for this part
		if(input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();        
            
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            } 
			if(fCombo != null && !fCombo.getCombo().isDisposed()) {
				// The value is read right after scheduling, so the combo may briefly show the
				// value before its choices are loaded; setValueSet keeps that value.
				fUpdater.scheduleJob();
				readAttribute();
			} else if(fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
				readAttribute();
			}
		} else {
			// Any input that is not a resolved work item leaves the part without a working copy,
			// so reads and writes become no-ops.
			fWorkingCopy = null;
		}
	}

	private void addListeners() {
		if (getSite() != null) {
			UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
			if (uiWorkingCopyListener != null) {
				uiWorkingCopyListener.addListener(fWorkItemListener);
			}
			
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
			}
		}
	}

	public void dispose() {
		// Remove listeners
		removeListeners();
		fWorkingCopy = null;

		super.dispose();
	}

	private void removeListeners() {
		if (getSite() != null) {
			UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
			if (uiWorkingCopyListener != null) {
				uiWorkingCopyListener.removeListener(fWorkItemListener);
			}
			
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
		}
	}

	public IAttribute getAttribute() {
		// Depends on fWorkingCopy, so it can return a different attribute, or none, before
		// setInput has run.
		return getAttribute(fWorkingCopy);
	}
	
	/**
	 * Gets a value's identifier, or an empty string.
	 * 
	 * @param value value, possible null
	 * @return identifier of value or an empty string if value is null
	 */
	private String getValueId(Object value) {
		// Unlike getIdentifier, this never returns null, so callers can call equals on the result
		// directly.
		if ( value instanceof LiteralDTO) return (String)((LiteralDTO) value).getId();		
		else if ( value != null ) return value.toString();
		else return ""; //$NON-NLS-1$
	}

}
