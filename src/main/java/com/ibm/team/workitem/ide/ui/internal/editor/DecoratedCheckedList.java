/*
 * Shows a value set as a table of check boxes and treats the checked elements, not the table
 * selection, as the value. The constructor adapts both the layout composite and the table to the
 * form toolkit and forwards every check-state change to the listeners held by DecoratedList.
 * setValues matches the given values against the value set, as elements or as literal identifiers,
 * and then checks exactly those matches.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.TeamFormToolkit;
import com.ibm.team.workitem.common.model.ILiteral;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of check boxes over a value set; its value is the checked elements.
 */
public class DecoratedCheckedList extends DecoratedList {

	public DecoratedCheckedList(TeamFormToolkit toolkit, Composite parent, int style, int options, ResourceManager resourceManager) {
		super(parent, style, options, resourceManager);
		toolkit.adapt(getLayoutControl(), true, true);
		toolkit.adapt(getDecoratedControl(), true, true);
		getCheckboxViewer().addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking a box does not change the viewer selection, so listeners would not hear
				// of it without this; the event's selection comes from getValue, which here gives
				// the checked elements.
				fireSelectionChanged();
			}
		});
	}

	@Override
	protected TableViewer createViewer(Composite parent, int style) {
		// SWT.CHECK is added so the table shows check boxes whatever style is passed;
		// getCheckboxViewer's cast relies on this viewer type.
		return CheckboxTableViewer.newCheckList(parent, style | SWT.CHECK);
	}

	protected CheckboxTableViewer getCheckboxViewer() {
		return (CheckboxTableViewer) getViewer();
	}

	@Override
	public Object[] getValue() {
		return getCheckboxViewer().getCheckedElements();
	}

	/** Checks the elements of the value set that are given, or whose literal's identifier is given. */
	@Override
	public void setValues(Object[] values) {
		List<Object> checked = new ArrayList<Object>();
		if (values != null) {
			for (Object element : getValueSet()) {
				// A literal matches its own object or its identifier, so values {"a"} check the
				// literal whose identifier is "a"; the break stops one element being added twice.
				Object identifier = element instanceof ILiteral ? ((ILiteral) element).getIdentifier2() : element;
				for (Object candidate : values) {
					if (element.equals(candidate) || identifier.equals(candidate)) {
						checked.add(element);
						break;
					}
				}
			}
		}
		// Values not found in the value set are dropped, and null or empty values uncheck
		// everything.
		getCheckboxViewer().setCheckedElements(checked.toArray());
	}
}
