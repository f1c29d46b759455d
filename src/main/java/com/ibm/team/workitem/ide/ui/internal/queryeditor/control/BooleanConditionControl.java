/*
 * Shows a boolean condition either as one check box or as a pair of radio buttons, chosen by the
 * Flavour given to the constructor. A click on any button reports the true button's checked state
 * to listeners as a one-element Boolean selection. createContent must run before setSelection,
 * because setSelection writes to the true button whenever it receives a Boolean. Labels fall back
 * to message defaults and can be replaced before or after the buttons exist.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A conidition control for boolean values.
 * 
 */
public class BooleanConditionControl extends AbstractConditionControl {

	/**
	 * One listener instance serves both buttons, and handleSelection reads only the true button,
	 * whichever one fired.
	 */
	private SelectionAdapter fSelectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			handleSelection();
		}
		
	};

	/**
	 * Fixed at construction; it decides in createContent whether fFalseButton is created at all.
	 */
	private Flavour fFlavour;

	private Button fTrueButton;

	/**
	 * Stays null for the CHECKBOX flavour, which is why setSelection and setCustomFalseLabel test
	 * it before use.
	 */
	private Button fFalseButton;

	/**
	 * Null until setCustomTrueLabel is called; getTrueLabel then falls back to fDefaultTrueLabel.
	 */
	private String fTrueLabel;

	private String fFalseLabel;

	private String fDefaultTrueLabel;
	private String fDefaultFalseLabel;
	
	public BooleanConditionControl(Flavour flavour) {
		fFlavour = flavour;
		fDefaultTrueLabel = Messages.BooleanConditionControl_BOOLEAN_LITERAL_TRUE;
		fDefaultFalseLabel = Messages.BooleanConditionControl_BOOLEAN_LITERAL_FALSE;
	}
	
	public void createContent(Composite parent) {
		// The flavour must not be null, since a switch on a null enum throws NullPointerException.
		switch (fFlavour) {
		case CHECKBOX:
			createCheckBoxContent(parent);
			break;
			
		case RADIO:
			createRadioContent(parent);
			break;
		}
	}

	private void createRadioContent(Composite parent) {
		// Two columns put the true and false radio buttons side by side on one row.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		FormToolkit toolkit = getSite().getToolkit();
		fTrueButton = toolkit.createButton(parent, getTrueLabel(), SWT.RADIO);
		fTrueButton.addSelectionListener(fSelectionListener);
		fFalseButton = toolkit.createButton(parent, getFalseLabel(), SWT.RADIO);
		fFalseButton.addSelectionListener(fSelectionListener);
	}

	private void createCheckBoxContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		FormToolkit toolkit = getSite().getToolkit();
		fTrueButton = toolkit.createButton(parent, getTrueLabel(), SWT.CHECK);
		fTrueButton.addSelectionListener(fSelectionListener);
	}

	private void handleSelection() {
		// With radios, clicking the false button clears the true button, so the reported value is
		// Boolean.FALSE, not a value read from the false button.
		notifySelectionChanged(new StructuredSelection(new Boolean(fTrueButton.getSelection())));
	}

	public void setFocus() {
	}

	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// An empty selection or a first element that is not a Boolean is ignored, and the
			// buttons keep their state.
			if (structuredSelection.getFirstElement() instanceof Boolean) {
				Boolean value = (Boolean) structuredSelection.getFirstElement();
				fTrueButton.setSelection(value);
				// The false radio gets the inverse, so setting TRUE checks the true button and
				// clears the false one.
				if (fFalseButton != null)
					fFalseButton.setSelection(!value);
			}
		}
	}

	/**
	 * The resolved input is not used; button state comes only through setSelection and clicks.
	 */
	protected void inputChanged(Object newInput) {
	}

	private String getFalseLabel() {
		if (fFalseLabel == null)
			return fDefaultFalseLabel; 
		return fFalseLabel;
	}

	private String getTrueLabel() {
		if (fTrueLabel == null)
			return fDefaultTrueLabel;
		return fTrueLabel;
	}

	/**
	 *  Customizes the label that's used to denote the <code>true</code> literal.
	 *  
	 *  @param label 
	 */
	public void setCustomTrueLabel(String label) {
		// Stored even before the button exists, so createContent picks it up through getTrueLabel.
		fTrueLabel = label;
		if (fTrueButton != null)
			fTrueButton.setText(fTrueLabel);
	}

	/**
	 * Customizes the label that is used to denote the <code>false</code> literal.
	 * 
	 * @param label
	 */
	public void setCustomFalseLabel(String label) {
		fFalseLabel = label;
		if (fFalseButton != null)
			fFalseButton.setText(fFalseLabel);
	}
	
	public static enum Flavour {
		CHECKBOX,
		RADIO
	}

}
