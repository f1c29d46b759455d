package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo of enumeration values that also takes a new value: its last entry asks for a value
 * that is not empty and not one of the value set's labels, and the text becomes the identifier
 * of the new value.
 */
public class EditableEnumerationCombo extends DecoratedCombo {

	public EditableEnumerationCombo(Composite parent, int style, int options) {
		super(parent, style, options);
	}

	@Override
	public void setValueSet(Object[] valueSet) {
		Object[] values = valueSet == null ? new Object[0] : valueSet;
		// The entry is appended only when it is not already last, so passing getValueSet() back in
		// does not add a second one. An empty or null set yields just the entry.
		if (values.length == 0 || values[values.length - 1] != MORE_ENTRY) {
			Object[] withMore = new Object[values.length + 1];
			System.arraycopy(values, 0, withMore, 0, values.length);
			withMore[values.length] = MORE_ENTRY;
			values = withMore;
		}
		super.setValueSet(values);
	}

	@Override
	protected String getLabel(Object element) {
		if (element == MORE_ENTRY) {
			return Messages2.EditableEnumerationCombo_ADD_VALUE;
		}
		return super.getLabel(element);
	}

	@Override
	protected Object openMoreDialog() {
		InputDialog dialog = new InputDialog(getCombo().getShell(), Messages2.EditableEnumerationCombo_ADD_VALUE_TITLE,
				Messages2.EditableEnumerationCombo_ENTER_NEW_VALUE, "", new IInputValidator() { //$NON-NLS-1$
					public String isValid(String newText) {
						if (newText.trim().length() == 0) {
							return Messages2.EditableEnumerationCombo_VALUE_CANNOT_BE_EMPTY_ERROR;
						}
						for (Object value : getValueSet()) {
							// Trimmed text is compared case-sensitively with each label and string
							// form. The add entry is skipped, since its label is the add text.
							if (value != MORE_ENTRY && (newText.trim().equals(getLabel(value)) || newText.trim().equals(String.valueOf(value)))) {
								return Messages2.EditableEnumerationCombo_VALUE_ERROR_EXISTS;
							}
						}
						return null;
					}
				});
		if (dialog.open() == Window.OK) {
			// Uses the same trimmed text the validator checked. A canceled dialog gives null.
			return Identifier.create(ILiteral.class, dialog.getValue().trim());
		}
		return null;
	}
}
