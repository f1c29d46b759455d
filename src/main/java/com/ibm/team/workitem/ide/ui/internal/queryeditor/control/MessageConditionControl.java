/*
 * A condition control that only shows a fixed text message centered in its area, with no input,
 * focus or selection behaviour.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MessageConditionControl extends AbstractConditionControl {
	
	private String fMessage;
	
	
	public MessageConditionControl(String message) {
		fMessage = message;
	}
	
	@Override
	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		// The site's toolkit must be a QueryEditorToolkit, and the site must already be set
		// through init before this runs.
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
		Label label = toolkit.createLabel(parent, fMessage, SWT.CENTER);
		// Clears any background color assigned when the label was created, so the label uses its
		// default background.
		label.setBackground(null);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(label);
	}
	
	@Override
	public void setFocus() {
	}

	@Override
	public void setSelection(ISelection selection) {
	}
	
	@Override
	protected void inputChanged(Object input) {
	}

}
