/*
 * Shows an electronic-signature attribute as a password-style text field in the work item editor
 * and keeps the typed value only for a limited time. When typing pauses, updateAttribute copies
 * the field text into fSignature and schedules a UI job that wipes it after the timeout. The
 * working-copy listener writes fSignature into the work item just before a save, and clears both
 * the value and the field after a save or revert. setInput rebinds the listeners to each new
 * working copy. The presentation updater applies visibility, required, read-only and status
 * changes to the widgets built in createContent.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class ESigAttributePart extends AttributePart {
	private RequiredPropertyLabel fAttributeName;
	
	private DecoratedText fAttributeContent;

	private Text fText;
	
	/**
	 * Last typed signature, shared by the typing callback, the save listener and both clearing
	 * jobs; null means nothing is pending.
	 */
	private String fSignature;
	
	private IWorkingCopyListener fCopyListener = new IWorkingCopyListener() {
		
		public void workingCopyEvent(WorkingCopyEvent event) {
			// Only a non-null, non-empty signature is written, so a field that was cleared or
			// never typed in leaves the attribute value as it is.
			if ("aboutToBeSaved".equals(event.getType())) { //$NON-NLS-1$
				if (fWorkingCopy != null && fSignature != null && !"".equals(fSignature)) { //$NON-NLS-1$
					fWorkingCopy.getWorkItem().setValue(getAttribute(), fSignature);
				}
			} else if ("saved".equals(event.getType()) || "reverted".equals(event.getType())) { //$NON-NLS-1$ //$NON-NLS-2$
				// clear the password
				fSignature = null;
				// The widget is reset inside a UIJob so the change runs on the UI thread, while
				// fSignature has already been nulled right away.
				new UIJob(Messages.ESigAttributePart_UPDATING_PASSWORD) {

					public IStatus runInUIThread(IProgressMonitor monitor) {
						// the password is already cleared, so the scheduled clearing is not needed
						if (fText != null && !fText.isDisposed()) {
							fText.setText(""); //$NON-NLS-1$
						}
						// Cancels the pending timed clear, since the value and field have just
						// been wiped.
						fClearPasswordJob.cancel();
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}
	};
	
	// clears the password after the timeout so that it is not kept in memory
	private UIJob fClearPasswordJob = new UIJob(Messages.ESigAttributePart_CLEAR_PASSWORD) {

		// Runs fClearPasswordTimeOut milliseconds after updateAttribute schedules it, dropping
		// both the stored value and the visible text.
		public IStatus runInUIThread(IProgressMonitor monitor) {
			fSignature = null;
			if (fText != null && !fText.isDisposed()) {
				fText.setText(""); //$NON-NLS-1$
			}
			return Status.OK_STATUS;
		}
	};
	
	
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		@Override
		public void setVisible(boolean visible) {
			// Collects every control whose visibility changed, so the form layout is refreshed
			// once for all of them.
			List<Control> changedControls = new ArrayList<Control>();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			
			// fText lives inside fAttributeContent, so it is only toggled directly when the
			// decorated wrapper is absent or disposed.
			if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
				TeamFormUtil.setVisible(fAttributeContent.getLayoutControl(), visible);
				changedControls.add(fAttributeContent.getLayoutControl());
			} else if (fText != null && !fText.isDisposed()) {
				TeamFormUtil.setVisible(fText, visible);
				changedControls.add(fText);
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

		@Override
		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}

		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}

		@Override
		public void setStatus(IStatus status) {
			if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
				fAttributeContent.setStatus(status);
			}
		}
	};

	/**
	 * Delay in milliseconds before the signature is cleared, as returned by computeTimeOut.
	 */
	private int fClearPasswordTimeOut;
	
	public ESigAttributePart() {
		fClearPasswordTimeOut = computeTimeOut();
	}
	
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		fAttributeContent = new DecoratedFormsText(parent, getSite(), SWT.PASSWORD, 0, getBackgroundStyle());
		initAccessible(fAttributeContent.getText());
		fText = fAttributeContent.getText();
		Util.addWidthHint(fAttributeContent.getLayoutControl());
		formLayout.add(fAttributeContent.getLayoutControl(), "content"); //$NON-NLS-1$
		
		// Recomputed here, because the presentation may not yet have been set when the
		// constructor ran, so the "timeout" property is read once it is available.
		fClearPasswordTimeOut = computeTimeOut();
		// updateAttribute is hooked through Utils.runAfterTyping with a 900 value rather than
		// being called on every keystroke.
		Utils.runAfterTyping(fText, 900, new Runnable()  {

			@Override
			public void run() {
				updateAttribute();
			}
			
		});

		// Applies the current read-only state to the new text field, which otherwise starts out
		// enabled.
		doUpdateReadOnly(isReadOnly());
	}

	/**
	 * Each call copies the current field text and schedules the clear job again with the timeout,
	 * for example 120000 ms under the default.
	 */
	protected void updateAttribute() {
		fSignature = fText.getText();
		fClearPasswordJob.schedule(fClearPasswordTimeOut);
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		if (fText != null && !fText.isDisposed()) {
			fText.setEnabled(!readOnly);
		}
	}
	
	@Override
	public void setFocus() {
		if (fText != null && !fText.isDisposed()) {
			fText.setFocus();
		}
	}

	@Override
	public void setInput(Object input) {
		// Listeners are detached while fWorkingCopy still refers to the old working copy, so the
		// old one stops receiving the save listener.
		removeListeners();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}
			if (fText != null && !fText.isDisposed()) {
				// A new input starts with an empty field, so no earlier text is shown for another
				// work item.
				fText.setText(""); //$NON-NLS-1$
			}
		} else {
			// Without a resolved input there is no working copy, and no listeners are added, so
			// saves are not observed.
			fWorkingCopy = null;
		}
	}
	
	private void addListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
			}
		}
		if ( fWorkingCopy != null ) {
			fWorkingCopy.addWorkingCopyListener(fCopyListener);
		}
	}
	
	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
		}
		if ( fWorkingCopy != null ) {
			fWorkingCopy.removeWorkingCopyListener(fCopyListener);
		}
	}

	
	@Override
	public void dispose() {
		// Detaches the updater and the working-copy listener before the part goes away.
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}
	
	

	@Override
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}


	/**
	 * Returns how much time to wait until the password is cleared.
	 * 
	 * @return the timeout in milliseconds
	 */
	private int computeTimeOut() {
		// The default is in seconds and is multiplied by 1000 only at the end.
		int t = 120; // default is 2 minutes
		if (getPresentation() != null && getPresentation().getProperties() != null) {
			String time = (String) getPresentation().getProperties().get("timeout"); //$NON-NLS-1$
			if (time != null) {
				try {
					// For example, "30" gives 30000 ms, while "3" is below the 5-second floor and
					// "abc" fails to parse, so both keep 120000 ms.
					int parsed = Integer.parseInt(time);
					// never less than 5 seconds
					if (parsed >= 5) {
						t = parsed;
					}
				} catch (NumberFormatException e) {
					// do nothing, keep default
				}
			}
		}
		// convert to milliseconds
		return t * 1000;
	}
	

}
