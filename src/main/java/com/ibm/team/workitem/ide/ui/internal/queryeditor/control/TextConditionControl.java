/*
 * Wraps a TextControl as the editor for one query condition, and re-broadcasts the field's parsed
 * values as this control's own selection. Validator and width settings given before createContent
 * are kept in fields and applied once the field exists; later calls go straight to the field.
 * Selection, focus, input and enablement calls made before createContent are dropped. When the
 * condition's attribute has a value set, setInput adds a toolbar action that opens a
 * ValueSetPickerDialog and writes the chosen value into the field. That write then reaches
 * listeners through the same path as typing.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.ValueSetPickerDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TextConditionControl extends AbstractConditionControl {

	private TextControl fTextControl;
	private IValidator fValidator;
	private TextControl.Options fOptions;
	/**
	 * The value -1 means no width hint; createContent applies only positive values.
	 */
	private int fWidthHintInChars = -1;

	/**
	 * Forwards the field's selection, which is its parsed values or an empty selection when the
	 * text fails validation.
	 */
	private final ISelectionChangedListener fSelectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			notifySelectionChanged(event.getSelection());
		}
	};

	private Action fSelectValueAction = new Action() {
		public void run() {
			selectValue();
		}
	};

	private void selectValue() {
		IQueryableAttribute attribute = getInput().getExpression().getAttribute();
		ValueSetPickerDialog dialog = new ValueSetPickerDialog(Display.getDefault().getActiveShell(), getInput()
				.getProjectArea(), null, attribute.getIdentifier(), attribute.getDisplayName());
		// A null result leaves the field text as it is.
		String newValue = dialog.getValue();
		if (newValue != null) {
			// Replacing the text fires the field's modify listener, so condition listeners are
			// notified through fSelectionChangedListener.
			fTextControl.setSelection(new StructuredSelection(newValue));
		}
	}

	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		fTextControl = createTextControl(parent);
		// Applies whatever setValidator stored earlier; validator and options may both still be
		// null here.
		fTextControl.setValidator(fValidator, fOptions);
		fTextControl.addSelectionChangedListener(fSelectionChangedListener);
		if (fWidthHintInChars > 0)
			fTextControl.setWidthHintInChars(fWidthHintInChars);
		getSite().getToolkit().adapt(fTextControl.getTextControl(), true, false);
		// Screen readers announce the part title as the field's name.
		fTextControl.getTextControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result = getSite().getPartTitle();
            }
        });
		fSelectValueAction.setImageDescriptor(ImagePool.EDITOR);
		fSelectValueAction.setText(com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.Messages.TextConditionControl_PICK_A_VALUE);
		fSelectValueAction.setToolTipText(com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.Messages.TextConditionControl_PICK_A_VALUE);
	}

	protected TextControl createTextControl(Composite parent) {
		// Content assist proposals are wired up only when hasInputProvider() is true; otherwise
		// the field's setInput ignores input.
		return new TextControl(parent, SWT.SINGLE | SWT.BORDER, hasInputProvider());
	}

	public boolean hasToolBarContributions() {
		return true;
	}

	public void setInput(ConditionControlInput input) {
		super.setInput(input);
		IQueryableAttribute attribute = getInput().getExpression().getAttribute();
		// Only attributes with a value set get the picker button; update(false) refreshes the
		// toolbar without forcing a rebuild.
		if (attribute.hasValueSet()) {
			IToolBarManager toolBarManager = getSite().getToolBarManager();		
			toolBarManager.add(fSelectValueAction);
			toolBarManager.update(false);
		}
	}
	
	public void setSelection(ISelection selection) {
		if (fTextControl != null) {
			fTextControl.setSelection(selection);
		}
	}

	public void setFocus() {
		if (fTextControl != null) {
			fTextControl.setFocus();
		}
	}
	
	public void setValidator(IValidator validator, TextControl.Options options) {
		fValidator = validator;
		fOptions = options;
		// Stored in fields as well, so a later createContent applies the same validator and
		// options.
		if(fTextControl != null)
			fTextControl.setValidator(validator, options);
	}
	
	public void setWidthHintInChars(int chars) {
		fWidthHintInChars = chars;
		if(fTextControl != null)
			fTextControl.setWidthHintInChars(chars);
	}

	@Override
	protected void inputChanged(Object input) {
		// Passes the input to the field as content assist proposals.
		if (fTextControl != null) {
			fTextControl.setInput(input);
		}
	}

	public void setEnabled(boolean enabled) {
		if (fTextControl != null) {
			fTextControl.getTextControl().setEnabled(enabled);
		}
	}
}
