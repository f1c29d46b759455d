/*
 * Shows a localized description in the process configuration editor for this aspect and keeps no
 * editable state, so there is nothing to apply, revert or persist.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PresentationAspectEditor extends AbstractConfigurationDataAspectEditor {

	public PresentationAspectEditor() {
	}
	
	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		FormText description = toolkit.createFormText(parent, false);
		description.setText(Messages.PresentationAspectEditor_DESCRIPTION, true, false);
		// The form text fills the parent and takes any spare space, with a preferred size hint of
		// 200 by 200 pixels; the text is parsed as form markup, and URLs are not expanded.
		GridDataFactory.fillDefaults().grab(true, true).hint(200, 200).applyTo(description);
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean needsApplyAndRevertButtons() {
		// With nothing to edit, the editor shows no apply or revert buttons.
		return false;
	}

	@Override
	protected void saveState() {
		// There is nothing to persist, so saving only clears the dirty flag.
		setDirty(false);
	}

	@Override
	protected boolean saveState(IMemento memento) {
		// nothing to save
		return false;
	}

}
