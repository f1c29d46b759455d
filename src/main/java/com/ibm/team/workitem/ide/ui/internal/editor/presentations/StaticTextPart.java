/*
 * Shows the presentation's "text" property as a wrapping label that edits no attribute. setInput
 * keeps a presentation updater registered only while the input is a resolved work item. The
 * updater's setVisible shows or hides whatever getVisibleControl returns and relayouts the form.
 * Subclasses override getVisibleControl so that visibility and disposal act on their own control.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.internal.editor.TeamFormData;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A presentation part that allows editors to display static text that does not
 * edit an attribute
 * @see PresentationPart
 */
public class StaticTextPart extends PresentationPart {
	
	/**
	 * Text label to use if this is not Rich Text
	 */
	private Label fLabel;
	
	protected Control getVisibleControl() {
		return fLabel;
	}
	
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		// Empty text is used when the presentation or its properties are missing.
		String text = ""; //$NON-NLS-1$
		if (getPresentation() != null && getPresentation().getProperties() != null) {
			text = (String)getPresentation().getProperties().get("text"); //$NON-NLS-1$
		}
		fLabel= toolkit.createLabel(parent, text, SWT.WRAP, getBackgroundStyle());
		formLayout.add(fLabel, "wideContent");
	}

    public void setInput(Object input) {
    	// Removing first keeps repeated setInput calls from registering the updater twice.
    	removeListeners(fPresentationUpdater);
    	if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
    		addListeners(fPresentationUpdater);
    	}
    }

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
	}

	@Override
	protected boolean isDirty() {
		// Nothing is edited, so there is never unsaved state.
		return false;
	}
	
	@Override
	public void dispose() {
		removeListeners(fPresentationUpdater);
		// Disposes the control from getVisibleControl, which for a subclass is its own control
		// rather than the label.
		Control visibleControl = getVisibleControl();
		if (visibleControl != null) {
			visibleControl.dispose();
			visibleControl = null;
		}
		super.dispose();
	}
	
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		@Override
		public void setVisible(boolean visible) {
			Control control = getVisibleControl();
			if (control != null && !control.isDisposed()) {
				ITeamFormData ld = (ITeamFormData) TeamFormData.getLayoutData(control);
				// Controls without team form layout data are toggled directly; others go through
				// TeamFormUtil so the form layout accounts for them.
				if (ld == null) {
					control.setVisible(visible);
				} else {
					TeamFormUtil.setVisible(control, visible);
				}
				// The form is relaid out so surrounding parts move into or out of the space the
				// control frees.
				Util.updateFormLayout(new Control[] {control});
			}
		}
	};
}
