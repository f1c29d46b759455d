package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.AbstractFormPart;

/**
 * A wrapper of the {@link AbstractFormPart} and its corresponding layout control.
 */
public class TeamFormSectionContainer {

	/**
	 * Both references are fixed when the wrapper is constructed.
	 */
	private final AbstractFormPart fFormPart;
	private final Control fLayoutControl;

	public TeamFormSectionContainer(AbstractFormPart formPart, Control layoutControl) {
		fFormPart = formPart;
		fLayoutControl = layoutControl;
	}
	
	public AbstractFormPart getFormPart() {
		return fFormPart;
	}
	
	/**
	 * @return The layout control
	 */
	public Control getLayoutControl() {
		return fLayoutControl;
	}

}
