/*
 * Edits a list of enumeration identifiers through dialogs. addItem opens a value picker and
 * appends the chosen identifiers that are not already in the list. newItem is offered only when
 * the presentation property allowAnyValue is true. It prompts for free text, rejects text that
 * matches an existing literal, and appends the text as a new identifier. Both methods read the
 * list from the working copy's work item, change it and set it back.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.editor.Messages2;
import com.ibm.team.workitem.rcp.ui.internal.AttributeValueSelectionDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

public class EnumerationListPickerPart extends GenericListAttributePart {

	@Override
	protected void addItem() {
		// The picker is scoped to this attribute and the edited work item.
		AttributeValueSelectionDialog pickerDialog = new AttributeValueSelectionDialog(getShell(), getAttribute(), getWorkingCopy().getWorkItem());
		int pickerDialogStatus = pickerDialog.open();
		if (pickerDialogStatus == Window.OK) {
			IStructuredSelection selection = pickerDialog.getSelection();
			List<Identifier<?>> identifiers = new ArrayList<Identifier<?>>();
			for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
				Object sel = iter.next();
				// only identifiers can be added to the list
				if (sel instanceof Identifier) {
					identifiers.add((Identifier<?>) sel);
				}
			}
			if (!identifiers.isEmpty()) {
				IWorkItem workItem = fWorkingCopy.getWorkItem();
				// The list returned by the work item is changed in place and then passed back
				// through setValue.
				List<Identifier<?>> value = (List<Identifier<?>>) workItem.getValue(getAttribute());
				// Drops picks already present, so a value of [a, b] with picks [b, c] becomes [a,
				// b, c]; repeats inside the picks themselves are not removed.
				identifiers.removeAll(value);
				value.addAll(identifiers);
				workItem.setValue(getAttribute(), value);
			}
		}
	}
	
	@Override
	protected boolean hasNewButton() {
		return getBooleanPresentationProperty("allowAnyValue");
	}

	@Override
	protected void newItem() {
		final IWorkItemClient workItemClient =  (IWorkItemClient) fWorkingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		final IEnumeration<? extends ILiteral> enumeration = workItemClient.findCachedEnumeration(getAttribute());
		
		
		IInputValidator enumerationListener = new IInputValidator() {

			public String isValid(String newTextAsString) {
				// Runs on each edit of the dialog text, checking the literals of the attribute's
				// cached enumeration.
				List<? extends ILiteral> valueSet = enumeration.getEnumerationLiterals();
				for (Object value : valueSet) {
					if(value instanceof ILiteral) {
						ILiteral literalValue = (ILiteral) value;					
						// A match on either the identifier string or the name rejects the text;
						// the comparison is exact and case-sensitive.
						if(literalValue.getIdentifier2().getStringIdentifier().equals(newTextAsString) || (literalValue.getName() != null && literalValue.getName().equals(newTextAsString))) {
							return Messages2.EditableEnumerationCombo_VALUE_ERROR_EXISTS;
						}
					}
				}
				// Only the empty string is rejected here; whitespace-only text passes.
				if(newTextAsString.isEmpty()) {
					return Messages2.EditableEnumerationCombo_VALUE_CANNOT_BE_EMPTY_ERROR;
				}
				return null;
			}
		};
		InputDialog inputDialog = new InputDialog(getShell(), Messages2.EditableEnumerationCombo_ADD_VALUE_TITLE, Messages2.EditableEnumerationCombo_ENTER_NEW_VALUE, "", enumerationListener);
		int dialogStatus = inputDialog.open();
		if(dialogStatus == Window.OK) {
			String newValueAsString = inputDialog.getValue();
			// The typed text becomes the identifier string as entered, without trimming.
			Identifier identifierValue = Identifier.create(IWorkItem.class, newValueAsString);
			IWorkItem workItem = fWorkingCopy.getWorkItem();
			List<Identifier<?>> value = (List<Identifier<?>>) workItem.getValue(getAttribute());
			value.add(identifierValue);
			workItem.setValue(getAttribute(), value);
		}
	}
}
