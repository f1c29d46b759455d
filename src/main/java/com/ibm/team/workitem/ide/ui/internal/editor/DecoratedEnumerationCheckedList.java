/*
 * Turns the checked elements into the values stored for an enumeration attribute: each checked
 * literal becomes its identifier, anything else passes through, in the same order. The parent's
 * setValues also accepts identifiers, so a value read here can be set back unchanged.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.TeamFormToolkit;
import com.ibm.team.workitem.common.model.ILiteral;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Composite;

/**
 * A checked list of enumeration literals whose value is the identifiers of the checked literals.
 */
public class DecoratedEnumerationCheckedList extends DecoratedCheckedList {

	public DecoratedEnumerationCheckedList(TeamFormToolkit toolkit, Composite parent, int style, int options, ResourceManager resourceManager) {
		super(toolkit, parent, style, options, resourceManager);
	}

	@Override
	public Object[] getValue() {
		Object[] checked = super.getValue();
		Object[] identifiers = new Object[checked.length];
		for (int i = 0; i < checked.length; i++) {
			identifiers[i] = checked[i] instanceof ILiteral ? ((ILiteral) checked[i]).getIdentifier2() : checked[i];
		}
		return identifiers;
	}
}
