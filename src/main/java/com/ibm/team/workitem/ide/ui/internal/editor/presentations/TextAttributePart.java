/*
 * Displays one text attribute of a work item in an editor form as an optional label with a
 * required marker and a multi-line, wrapping text field. createContent builds the widgets, and
 * setInput binds the part to a resolved working copy, registers fPresentationUpdater with the
 * site's PresentationHandlerManager and loads the attribute value into the field. Typing marks the
 * working copy dirty at once, and updateAttribute later writes the text back. The updater pushes
 * visibility, required, read-only, status and outside attribute changes into the widgets.
 * Listeners are removed at the start of every setInput call and in dispose.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputFuture;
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

/**
 * Editor section part for attributes of type 'Text'
 */
public class TextAttributePart extends AttributePart {
	
	private RequiredPropertyLabel fAttributeName;

	private DecoratedFormsText fText;
	/**
	 * Receives callbacks from the PresentationHandlerManager while registered. Every callback
	 * checks that its widgets exist and are not disposed, so a callback that arrives when a widget
	 * is null or disposed does nothing.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		
		@Override
		public void setVisible(boolean visible) {
			List<Control> changedControls= new ArrayList<Control>();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible );
				changedControls.add(fAttributeName.getLayoutControl());
			}
			if (fText != null && !fText.getLayoutControl().isDisposed()) {
				TeamFormUtil.setVisible(fText.getLayoutControl(), visible);
				changedControls.add(fText.getLayoutControl());
			}
			// Only the controls whose visibility was actually set are laid out again; if neither
			// widget is usable, an empty array is passed.
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
		
		@Override
		public void setRequired(boolean isRequired) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(isRequired);
			}
		}
		
		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
		@Override
		public void attributeChanged(WorkItemChangeEvent event) {
			// The update is skipped while the field has focus, so an outside change does not
			// overwrite what the user is typing. The equality check avoids calling setText, which
			// fires the modify listener, when nothing changed.
			if (fText != null && !fText.getText().isDisposed()
					&& !fText.getText().isFocusControl()) {
				String newValue = getNonNullValue();
				String oldValue = fText.getText().getText();
				if (!oldValue.equals(newValue)) {
					fText.getText().setText(newValue);
				}
			}
		}
		
		@Override
		public void setStatus(IStatus status) {
			if(fText != null && !fText.getLayoutControl().isDisposed()) { 
				fText.setStatus(status);
			}
		}
		
		
	};
	
	@Override
	public boolean stretchVertically() {
		return true;
	}
	
	
	public void createContent(ITeamFormLayout formLayout) {
		
		WorkItemEditorToolkit tk = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		// Without a visible label, fAttributeName stays null, and every later use of it checks for
		// null first.
		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, tk, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), 
					"label"); //$NON-NLS-1$
		}
		
		fText = new DecoratedFormsText(parent, getSite(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, 4, getBackgroundStyle());
		initAccessible(fText.getText());
		fText.setHeightHint(getTextHeightHint(fText.getText()));
		Util.addWidthHint(fText.getLayoutControl());
		formLayout.add(fText.getLayoutControl(), "wideContent"); //$NON-NLS-1$
		
		// A field that is read-only at creation gets neither the dirty listener nor the
		// write-back.
		if (isReadOnly()) {
			fText.getText().setEditable(false);
		} else {
			// mark the working copy dirty as soon as the text differs from the attribute value
			fText.getText().addModifyListener(new ModifyListener() {
	
				public void modifyText(ModifyEvent e) {
					// The comparison runs only while the working copy is clean, so once it turns
					// dirty, further keystrokes skip the string compare.
					if (fWorkingCopy != null && !fWorkingCopy.isDirty()) {
						if (!equalStrings(fText.getText().getText(), getNonNullValue())) {
							((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
						}
					}
				}
			});
			
			// The write-back is handed to Utils.runAfterTyping with 900 instead of running from
			// the modify listener, so it is separate from the immediate dirty marking above.
			Utils.runAfterTyping(fText.getText(), 900, new Runnable() {
				public void run() {
					updateAttribute();
				}
			});
		}
	}
	
	/**
	 * A multi-line SWT Text on Windows reports line breaks as \r\n. Without ignoring them, a
	 * stored value using \n would always look changed.
	 */
	private boolean equalStrings(String s1, String s2) {
		return (SWT.getPlatform().equals("win32")) ? com.ibm.team.workitem.common.internal.util.Utils.compareIgnoreWindowsLineDelimiter(s1, s2) : s1.equals(s2); //$NON-NLS-1$
	}
	
	/**
	 * The numRows presentation property sets the height. A missing, non-numeric, zero or negative
	 * value gives 5 rows, and larger values are capped at 100. For example, "250" becomes 100
	 * rows. With a line height of 15, 5 rows give a client area of 75, and computeTrim then adds
	 * the widget's borders and scrollbar.
	 */
	private int getTextHeightHint(Text text) {
		
		String numRowsStr = (String) getPresentation().getProperties().get("numRows"); //$NON-NLS-1$
		int numRows = 5;
		
		if (numRowsStr != null) {
			try {
				int intV = Integer.parseInt(numRowsStr);
				numRows = intV > 0 ? intV : numRows;
			} catch (NumberFormatException e) {
				// wrong value will be ignored. Default numRows is used
			}
		}
		
		if (numRows > 0) { // one or more lines
			numRows = Math.min(numRows, 100);
			int clientAreaHeight = text.getLineHeight() * numRows;
			int height = text.computeTrim(0, 0, 100, clientAreaHeight).height;
			return height;
		}
		
		return -1;
	}

	/**
	 * Writes the text only when it differs from the stored value and the working copy's work item
	 * has the attribute. If nothing was edited, setValue is never called.
	 */
	protected void updateAttribute() {
		if (!equalStrings(fText.getText().getText(), getNonNullValue())) {
			if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
				fWorkingCopy.getWorkItem().setValue(getAttribute(), fText.getText().getText());
			}
		}
	}
	
	@Override
	protected void doUpdateReadOnly(boolean isReadOnly) {
		if (fText != null) {
			Text textControl= fText.getText();
			if (!textControl.isDisposed()) {
				textControl.setEditable(!isReadOnly);
			}
		}
	}
	
	/**
	 * Reads from the resolved work item obtained through the IWorkItemUIWorkingCopy adapter, and
	 * casts the value to String. Returns "" when there is no working copy or attribute, when the
	 * work item lacks the attribute, or when the value is null.
	 */
	private String getNonNullValue() {

		String value = null;
		if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			WorkItemUIWorkingCopy wc = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem wi = wc.getResolvedWorkItem();
			value = (String) wi.getValue(getAttribute());
		}
		if (value == null) {
			value = ""; //$NON-NLS-1$
		}
		return value;
	}

	@Override
	public void setFocus() {
		if (fText != null && !fText.getText().isDisposed()) {
			fText.getText().setFocus();
		}
	}

	@Override
	public void setInput(Object input) {
		removeListeners();
		// getAttribute() here is evaluated against the previously bound working copy, because
		// fWorkingCopy is assigned only afterwards. Inputs that match neither branch keep the old
		// working copy but leave the updater unregistered.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = ((WorkItemEditorInput) input);
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}
			
			if (fText != null && !fText.getText().isDisposed()) {
				String value = getNonNullValue();
				String oldValue= fText.getText().getText();
				if (!oldValue.equals(value)) {
					// The caret offset is saved and restored so that replacing the text does not
					// move the cursor to the start.
					int caretPosition= fText.getText().getCaretPosition();
					fText.getText().setText(value);
					fText.getText().setSelection(caretPosition);
				}
			}
		} else if (input instanceof WorkItemEditorInputFuture) {
			// A pending input clears the working copy, so getNonNullValue returns "" and
			// updateAttribute writes nothing until a resolved input arrives.
			fWorkingCopy = null;
		}
	}

	private void addListeners() {
		if (getSite() != null) {
		 	PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		 	if (mgr != null) {
		 		mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
		 	}
		}		
	}

	private void removeListeners() {
		if (getSite() != null) {
		 	PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		 	if (mgr != null) {
		 		mgr.removePresentationUpdater(fPresentationUpdater);
		 	}
		}
	}
	
	@Override
	public void dispose() {
		// The updater is unregistered before the working copy is dropped, so no callback runs
		// against a part whose working copy is null.
		removeListeners();
		this.fWorkingCopy= null;
		super.dispose();
	}

	/**
	 * The result depends on whichever working copy is bound at the time of the call, so it can
	 * change after each setInput.
	 */
	@Override
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}
}
