/*
 * Shows a boolean work item attribute as an optional label and a check box. createContent builds
 * both and, unless the part is read-only, sends each click to updateAttribute. setInput binds a
 * resolved working copy, registers fPresentationUpdater with the site's
 * PresentationHandlerManager, fills in the label and syncs the box from the resolved work item
 * through handleValueChanged. Attribute-change notifications resync the box, so edits flow from
 * the widget to the model and model changes flow back to the widget.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputFuture;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The implementation is not stable;Do not subclass
 *
 */
public class BooleanAttributePart extends AttributePart {
	
	/**
	 * Null when the label is hidden; every use checks for null and disposal.
	 */
	private RequiredPropertyLabel fAttributeName;
	private Button fCheck;	
	
	/**
	 * Overrides only the visibility, required, read-only and attribute-change callbacks; the rest
	 * keep AbstractPresentationUpdater's behaviour.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		@Override
		public void setVisible(boolean visible) {
			// Collects only existing, undisposed controls, so the layout update never receives a
			// null or disposed widget.
			List<Control> changedControls = new ArrayList<Control>();
			if(fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			if(fCheck != null && !fCheck.isDisposed()) {
				TeamFormUtil.setVisible(fCheck, visible);
				changedControls.add(fCheck);
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
		
		@Override
		public void setRequired(boolean required) {
			if(fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}

		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
		@Override
		public void attributeChanged(WorkItemChangeEvent event) {
			// Events are ignored until the check box exists and once it is disposed.
			if(fCheck != null && !fCheck.isDisposed()) {
				handleValueChanged();
			}			
		}
		};

	public void createContent(ITeamFormLayout layout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = layout.getContainer();
		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			layout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		// The button text is empty because the separate label, when present, carries the attribute
		// name.
		fCheck = toolkit.createButton(parent, "", SWT.CHECK, getBackgroundStyle()); //$NON-NLS-1$		
		initAccessible(fCheck);
		layout.add(fCheck, "content"); //$NON-NLS-1$
		// A read-only part gets a disabled box and no selection listener; an editable one writes
		// each click to the model.
		if (isReadOnly()) {
			fCheck.setEnabled(false);
		}
		else {
			fCheck.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// Ignored
				}
				public void widgetSelected(SelectionEvent e) {
					updateAttribute();
				}				
			});
		}
	}

	protected void updateAttribute() {
		if(fWorkingCopy != null){
			// A clean working copy is marked dirty before the value is set; the cast requires a
			// WorkItemWorkingCopyImpl.
			if(!fWorkingCopy.isDirty()) {
				((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
			}
			// Stores the box state as a Boolean through autoboxing, under the attribute resolved
			// for the working copy's project area.
			fWorkingCopy.getWorkItem().setValue(getAttribute(), fCheck.getSelection());	
		}
	}

	@Override
	protected void doUpdateReadOnly(final boolean newReadOnly) {		
		if(fCheck != null && !fCheck.isDisposed()) {
			fCheck.setEnabled(!newReadOnly);
		}		
	}

	/**
	 * Reads the value from the resolved work item rather than from the working copy's item. A
	 * missing working copy or attribute, an attribute the item lacks, or a null value all yield
	 * false; for example, an item whose boolean is unset shows an unchecked box.
	 */
	private boolean getNonNullValue() {
		Boolean value = null;
		if (fWorkingCopy != null && getAttribute() != null) {
			if (fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
				final WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
				final ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
				value = (Boolean) workItem.getValue(getAttribute());				
			}
		}
		if (value != null) {
			return value;
		}
		return Boolean.FALSE;
	}

	private void handleValueChanged() {
		if(!fCheck.isDisposed()) {
			boolean value = getNonNullValue();
			// Compares the values first to skip redundant updates; SWT sends no selection event
			// for a programmatic setSelection, so this does not call updateAttribute again.
			if(fCheck.getSelection() != value) {
				fCheck.setSelection(value);
			}
		}
	}
	
	@Override
	public void setFocus() {
		if(fCheck != null && !fCheck.isDisposed()) {
			fCheck.setFocus();
		}
	}

	/**
	 * Set UI components' valueset according to the resolved valueset.
	 * @param input
	 */ 
	@Override
	public void setInput(Object input) {
		removeListeners();
		// getAttribute here still uses the previously bound working copy, or none.
		if (input instanceof WorkItemEditorInput  && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			// The label is optional, so when it is hidden this branch is skipped; the checkbox
			// is synced with the model below.
			if (fAttributeName != null && fCheck != null) {
					if (!fAttributeName.isDisposed() && !fCheck.isDisposed()) {
						fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[] {}));
						fAttributeName.setTooltip(getDescription());
						fAttributeName.layout();
					}
				}
			// The check box is synced whether or not a label exists.
			if (fCheck != null) {
				handleValueChanged();
			}
		} else if (input instanceof WorkItemEditorInputFuture) {
			fWorkingCopy = null;
		}
	}

	private void addListeners() {
		// With no site there is no manager to register with.
		if(getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if(mgr != null) mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
		}
	}

	private void removeListeners() {
		if(getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if(mgr != null) mgr.removePresentationUpdater(fPresentationUpdater);
		}
	}
	
	@Override
	public void dispose() {
		// The updater is removed and the working copy released before the superclass dispose runs.
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}

	@Override
	public IAttribute getAttribute() {
		// Resolves the attribute against the bound working copy's project area, falling back to
		// the initialized attribute.
		return getAttribute(fWorkingCopy);
	}
}
