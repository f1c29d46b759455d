/*
 * Shows one work item attribute as a single-line text field in the editor form, with an optional
 * label, and keeps it in step with the working copy. The field is editable only when the part is
 * editable and the attribute has a string type; otherwise a read-only text is built. createContent
 * builds the controls, and setInput then binds the working copy, registers the presentation
 * updater with the site's PresentationHandlerManager and fills label and text. Typed text marks
 * the copy dirty at once through a modify listener, while the model write happens in
 * updateAttribute, run through Utils.runAfterTyping.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class StringAttributePart extends AttributePart {

	private RequiredPropertyLabel fAttributeName;
	private DecoratedText fAttributeContent;
	private Text fText;

	/**
	 * Registered for this part's presentation in addListeners and removed in removeListeners;
	 * every callback checks that its controls exist and are not disposed before touching them.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

		// Toggles the label and the content control, then relays out all changed controls in one
		// Util.updateFormLayout call.
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			// In editable mode fText sits inside the decorated control, so toggling its layout
			// control is enough; in read-only mode fAttributeContent is null and the bare fText is
			// toggled instead.
			if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
				TeamFormUtil.setVisible(fAttributeContent.getLayoutControl(), visible);
				changedControls.add(fAttributeContent.getLayoutControl());
			} else if (fText != null && !fText.isDisposed()) {
				TeamFormUtil.setVisible(fText, visible);
				changedControls.add(fText);
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}

		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}

		public void attributeChanged(WorkItemChangeEvent event) {
			if (fText != null && !fText.isDisposed()) {
				//don't update while the text has the focus -> would loose the new input otherwise
				if (!fText.isFocusControl()) {
					String oldValue = fText.getText();
					String newValue = getNonNullValue();
					// Text.setText fires SWT modify events, so skipping equal values keeps the
					// modify listener from running for no change.
					if (!oldValue.equals(newValue)) {
						fText.setText(newValue);
					}
				}
			}
		}

		// Status decoration exists only in editable mode, since the read-only text has no
		// DecoratedText around it.
		public void setStatus(IStatus status) {
			if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed())
				fAttributeContent.setStatus(status);
		}

	};

	/**
	 * Adds the label under the "label" key when visible, and either the read-only text or the
	 * decorated editable text under the "content" key.
	 */
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit)getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		// isReadOnly also requires a string attribute type, so for example an Integer attribute
		// always gets the read-only text even when the part is editable.
		if (isReadOnly()) {
			fText = toolkit.createReadOnlyText(parent, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
			initAccessible(fText);
			TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
			Util.addWidthHint(fText);
			formLayout.add(fText, "content"); //$NON-NLS-1$
		} else {
			fAttributeContent = new DecoratedFormsText(parent, getSite(), SWT.NONE, 0, getBackgroundStyle());
			fText = fAttributeContent.getText();
			initAccessible(fText);
			
			Util.addWidthHint(fAttributeContent.getLayoutControl());
			formLayout.add(fAttributeContent.getLayoutControl(), "content"); //$NON-NLS-1$
			
			// check if this modification really changed the input
			fText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Only flips a clean copy to dirty, and only when the text differs from the
					// model value; once dirty, further typing does nothing here, so the editor
					// shows dirty before updateAttribute has written anything.
					if (fWorkingCopy != null && !fWorkingCopy.isDirty())
						if (!fAttributeContent.getText().getText().equals(getNonNullValue()))
							((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
				}
			});
			
			// The model write goes through Utils.runAfterTyping with the value 900 rather than
			// through the modify listener above, which only sets the dirty flag.
			Utils.runAfterTyping(fText,900, new Runnable() {
				public void run() {
					updateAttribute();			
				}
			});	
		}
	}

	/**
	 *  set the new value of the text control to the attribute 
	 */
	protected void updateAttribute() {
		// Writes only when the text differs from the model, a working copy is bound, the work item
		// has the attribute and its type is a string type; Integer and Long values, which
		// getNonNullValue renders as text, are never written back here.
		if (!(fText.getText().equals(getNonNullValue())))
			if (fWorkingCopy != null) {
				if(fWorkingCopy.getWorkItem().hasAttribute(getAttribute()) &&
						AttributeTypes.STRING_TYPES.contains(getAttribute().getAttributeType())) {
					fWorkingCopy.getWorkItem().setValue(getAttribute(), fText.getText());
				}
			}
	}

	/**
	 * Toggles editability of whichever text exists, the read-only one or the one inside the
	 * decorated control.
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
		if (fText != null && !fText.isDisposed())
			fText.setEditable(!readOnly);
	}

	/*
	 * Read only unless the part is editable and the attribute has a string type.
	 */
	protected boolean isReadOnly() {
		if (!super.isReadOnly() && AttributeTypes.STRING_TYPES.contains(getAttribute().getAttributeType()))
			return false;
		return true;
	}

	/**
	 * Reads the value from the resolved work item of the UI working copy adapter. Strings pass
	 * through, Integer and Long become their decimal text (Long 42 gives "42"), and any other
	 * type, a missing attribute or no working copy gives "".
	 */
	private String getNonNullValue() {
		String value = null;
		if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			WorkItemUIWorkingCopy uiCopy=(WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
			Object v = workItem.getValue(getAttribute());
			if (v instanceof String) {
				value = (String)v;
			} else if (v instanceof Integer) {
				value = ((Integer)v).toString();
			} else if (v instanceof Long) {
				value = ((Long)v).toString();
			}
		}
		if (value == null)
			value = ""; //$NON-NLS-1$
		return value;
	}

	public void setFocus() {
		if (fText != null && !fText.isDisposed())
			fText.setFocus();
	}

	/**
	 * Always unregisters first, so calling setInput again never leaves the updater registered
	 * twice. Input that is not a resolved WorkItemEditorInput, or has no attribute, clears the
	 * working copy but leaves the text as it was.
	 */
	public void setInput(Object input) {
		removeListeners();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput)input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				// Label text is ATTRNAME_COLON bound to the attribute label, with the description
				// as tooltip.
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}
			if (fText != null && !fText.isDisposed())
				fText.setText(getNonNullValue());
		} else {
			fWorkingCopy = null;
		}
	}

	private void addListeners() {
		if (getSite() != null) {
			// The manager is looked up through the site adapter each time; with no site or no
			// manager, nothing is registered.
			PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
		}
	}

	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.removePresentationUpdater(fPresentationUpdater);
		}
	}

	/**
	 * Unregisters the updater before the superclass disposes, so no presentation callback reaches
	 * this part afterwards through the manager.
	 */
	public void dispose() {
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}

	/**
	 * Resolved through the superclass using the current working copy, which is null before a
	 * resolved input and after dispose.
	 */
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}

}
