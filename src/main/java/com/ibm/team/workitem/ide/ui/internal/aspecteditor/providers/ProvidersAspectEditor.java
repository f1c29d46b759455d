/*
 * Shows a read-only description in a process aspect editor that has no editable data: it lays out
 * one form text, hides the apply and revert buttons, and saving only clears the dirty flag.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.providers;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProvidersAspectEditor extends AbstractConfigurationDataAspectEditor {

	public ProvidersAspectEditor() {
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);		
		FormText description = toolkit.createFormText(parent, false);
		// The first flag, true, parses the text as form markup; the second, false, leaves URLs as
		// plain text instead of turning them into links.
		description.setText(Messages.ProvidersAspectEditor_DESCRIPTION, true, false);
		GridDataFactory.fillDefaults().grab(true, true).hint(200, 200).applyTo(description);
	}

	public boolean needsApplyAndRevertButtons() {
		return false;
	}

	protected boolean saveState(IMemento memento) {
		return false;
	}

	protected void saveState() {
		setDirty(false);
	}

	public void dispose() {		
	}
}
