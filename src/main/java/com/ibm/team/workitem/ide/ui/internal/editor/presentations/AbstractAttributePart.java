/*
 * Shows one work item attribute as an optional label plus one control built by a subclass, and
 * keeps that control in step with the working copy. createContent builds the controls and records
 * them in fControls. setInput then binds a resolved working copy, registers fPresentationUpdater
 * with the site's PresentationHandlerManager, fills in the label and calls updateUIFromModel and
 * then resolveValueSet. The updater passes visibility, required, read-only, dependency,
 * attribute-change and status notifications back into the part. Subclasses write user edits back
 * through setWorkItemValue.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractAttributePart extends AttributePart {

	private RequiredPropertyLabel fAttributeLabel;
	/**
	 * Holds the label's layout control, when a label is shown, and the content control, in
	 * creation order, so the updater can show or hide them together.
	 */
	private List<Control> fControls = new ArrayList<Control>();
	/**
	 * Registered only while a resolved input is bound; its callbacks act only on controls made by
	 * createContent, so they do nothing useful before that runs.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		
		@Override
		public void setVisible(boolean visible) {
			for (Control control : fControls) {
				TeamFormUtil.setVisible(control, visible);
			}
			Util.updateFormLayout(fControls.toArray(new Control[fControls.size()]));
		}
		
		@Override
		public void setRequired(boolean required) {
			// The label is null when isLabelVisible was false and may already be disposed; both
			// cases are skipped.
			if(fAttributeLabel != null && !fAttributeLabel.isDisposed()) {
				fAttributeLabel.setRequired(required);
			}
		}

		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}

		@Override
		public void dependencyChanged(List<String> updatedDependencies) {
			// A read-only part only needs its shown value refreshed, while an editable part must
			// recompute its allowed values after a dependency changes.
			if(isReadOnly())
				updateUIFromModel();
			else
				resolveValueSet();
		}
		
		@Override
		public void attributeChanged(WorkItemChangeEvent event) {
			updateUIFromModel();
		}
		
		@Override
		public void setStatus(IStatus status) {
			showStatus(status);
		}
	};
	
	/**
	 * Show status on the editor
	 * @param status
	 */
	protected abstract void showStatus(IStatus status);

	/**
	 * Update the UI componment from the workitem.
	 * It will be called when setInput.
	 */
	protected abstract void updateUIFromModel();	
	/**
	 * ResolveValueSet and update the valueset on the UI.
	 * It will be called when setInput.
	 */
	protected abstract void resolveValueSet();
	
	/**
	 * Returns the newly created control.
	 * @param parent
	 * @return the newly created control.
	 */
	protected abstract Control createControlContent(Composite parent);


	/**
	 * Creates the content of the part.
	 * @param formLayout
	 */
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = getWorkItemEditorToolKit();
		Composite container = formLayout.getContainer();
		if (isLabelVisible()) {
			// fAttributeLabel stays null when the label is hidden, and the null checks in setInput
			// and setRequired rely on that.
			fAttributeLabel = new RequiredPropertyLabel(container, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeLabel.getLayoutControl(), "label"); //$NON-NLS-1$
			fControls.add(fAttributeLabel.getLayoutControl());
		}
		Control controlContent = createControlContent(container);
		initAccessible(controlContent);
		formLayout.add(controlContent, "content"); //$NON-NLS-1$
		fControls.add(controlContent);
	}
	
	protected WorkItemEditorToolkit getWorkItemEditorToolKit(){
		// Casts the site's toolkit, so the site must supply a WorkItemEditorToolkit.
		return ((WorkItemEditorToolkit)getSite().getToolkit());
	}
	
	/**
	 * Update the model by the passed value.
	 * It will be called by the UI componment's modifyListener and SelectionListener.
	 * @param value
	 */
	protected void setWorkItemValue(Object value) {
		IAttribute attribute = getAttribute();
		// The write is dropped silently when no input is bound, no attribute resolves, or the work
		// item lacks the attribute.
		if (fWorkingCopy != null && attribute != null) {
			if (fWorkingCopy.getWorkItem().hasAttribute(attribute)) {
				fWorkingCopy.getWorkItem().setValue(attribute, value);
			}
		}
	}
	
	/**
	 * Returns null when there is no properties map or no "warningMessage" entry.
	 */
	protected String getWarnMessage() {
		String message =null;
		if (getPresentation().getProperties() != null) {
			message = (String) getPresentation().getProperties().get("warningMessage"); //$NON-NLS-1$
		}
		return message;
	}
	
	/**
	 * Set UI components' valueset according to the resolved valueset.
	 * @param input
	 */
	@Override
	public void setInput(Object input) {
		// Unregisters first, so that an unresolved or different input does not leave the updater
		// attached from the previous call.
		removeListeners();
		// Here getAttribute still resolves against the previously bound working copy, or none; any
		// input that is not a resolved editor input clears the binding.
		if (input instanceof WorkItemEditorInput  && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			// Registration waits until fWorkingCopy is set, because the updater's callbacks read
			// the model through it.
			addListeners();
			if (fAttributeLabel != null && !fAttributeLabel.isDisposed()) {
				fAttributeLabel.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[] {}));
				fAttributeLabel.setTooltip(getDescription());
				fAttributeLabel.layout();
			}
			// Every successful bind refreshes the shown value first and then the allowed value
			// set.
			updateUIFromModel();
			resolveValueSet();
		} else {
			fWorkingCopy = null;
		}
	}

	private void addListeners() {
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if(mgr != null) {
			mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
		}
	}

	private void removeListeners() {
		// With no site there is no manager to unregister from.
		if(getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if(mgr != null) mgr.removePresentationUpdater(fPresentationUpdater);
		}
	}
	
	@Override
	public void dispose() {
		removeListeners();
		fWorkingCopy = null;
		// Listeners are removed and the working copy released before the superclass dispose runs.
		super.dispose();
	}

	@Override
	public IAttribute getAttribute() {
		// Resolves against the bound working copy, so when the work item is in another project
		// area, the attribute with the same identifier there is used.
		return getAttribute(fWorkingCopy);
	}

	
}
