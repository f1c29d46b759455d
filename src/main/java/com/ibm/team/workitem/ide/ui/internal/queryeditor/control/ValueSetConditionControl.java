/*
 * A query-editor condition control that pairs a single-line text field with a toolbar pick button,
 * which opens a value-set picker dialog for the given attribute. The validator and width hint can
 * be set before createContent builds the widgets, so they are kept in fields and applied both at
 * creation and on later calls. The control is its own input provider: createInput records the
 * project area and passes the required values through, and inputChanged hands its input to the
 * text field. Selection changes in the text field are relayed through notifySelectionChanged.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.ValueSetPickerDialog;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A condition control for specifying free-text values. Supports setting a validator.
 * Selecting the value set picker leads to the value set picker dialog.
 */
public class ValueSetConditionControl extends AbstractConditionControl implements IInputProvider {

	private TextControl fTextControl;
	private IValidator fValidator;
	private TextControl.Options fOptions;
	/**
	 * -1 means no hint; createContent applies only values above zero.
	 */
	private int fWidthHintInChars = -1;
	private IQueryableAttribute fAttribute;
	/**
	 * Stays null until createInput runs; the picker dialog gets whatever value is held when the
	 * button is pressed.
	 */
	private IProjectAreaHandle fProjectArea = null;
	
	public ValueSetConditionControl(IQueryableAttribute attribute) {
		fAttribute = attribute;
		// Registers this instance as the input provider, so createInput below supplies the
		// control's input.
		setInputProvider(this);
	}

	@Override
	public void createContent(Composite parent) {
		// Two columns: the text field fills the first and grows horizontally, and the toolbar sits
		// in the second.
		parent.setLayout(new GridLayout(2, false));
		
		fTextControl = new TextControl(parent, SWT.SINGLE | SWT.BORDER, hasInputProvider());
		// Applies the validator and options stored by earlier setValidator calls; both may still
		// be null here.
		fTextControl.setValidator(fValidator, fOptions);
		fTextControl.addSelectionChangedListener(fSelectionChangedListener);
		if (fWidthHintInChars > 0) {
			fTextControl.setWidthHintInChars(fWidthHintInChars);
		}

		getSite().getToolkit().adapt(fTextControl.getTextControl(), true, false);
		// Gives assistive technology the site's part title as the text field's accessible name.
		fTextControl.getTextControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = getSite().getPartTitle();
			}
		});

		fTextControl.getTextContainer().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// The local manager is owned by the text widget, so the image it creates is released when
		// that widget is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fTextControl.getTextControl());
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
		ToolItem pickButton = new ToolItem(toolBar, SWT.PUSH);
		pickButton.setToolTipText(com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.ValueSetPickerPart_PICK_TOOLTIP);
		pickButton.setImage(JazzResources.getImageWithDefault(resourceManager, ImagePool.EDITOR));
		pickButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createDialog();
			}
		});
	}
	
	@Override
	public void setSelection(ISelection selection) {
		if (fTextControl != null) {
			fTextControl.setSelection(selection);
		}
	}
	
	@Override
	public void setFocus() {
		if (fTextControl != null) {
			fTextControl.setFocus();
		}
	}
	
	/**
	 * Stored so that a call made before createContent still takes effect; forwarded at once if the
	 * text field already exists.
	 */
	public void setValidator(IValidator validator, TextControl.Options options) {
		fValidator = validator;
		fOptions = options;
		
		if (fTextControl != null) {
			fTextControl.setValidator(validator, options);
		}
	}
	
	public void setWidthHintInChars(int chars) {
		fWidthHintInChars = chars;
		
		if (fTextControl != null) {
			fTextControl.setWidthHintInChars(chars);
		}
	}
	
	@Override
	protected void inputChanged(Object input) {
		if (fTextControl != null) {
			fTextControl.setInput(input);
		}
	}
	
	/**
	 * Initialised when the object is constructed, so it exists before createContent registers it.
	 */
	final private ISelectionChangedListener fSelectionChangedListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			notifySelectionChanged(event.getSelection());
		}
	};

	@Override
	public Object createInput(IProjectAreaHandle projectArea, Collection<Object> requiredValues, IProgressMonitor monitor) throws TeamRepositoryException {
		fProjectArea = projectArea;
		return requiredValues;
	}
	
	private void createDialog() {
		// Passes null as the third argument; this needs createContent to have run, since
		// fTextControl is used without a null check.
		ValueSetPickerDialog dialog = new ValueSetPickerDialog(fTextControl.getTextControl().getShell(), fProjectArea, null, fAttribute.getIdentifier(), fAttribute.getDisplayName());
		String newValue = dialog.getValue();
		
		// A null result leaves the text as it was; any non-null string, even an empty one,
		// replaces it.
		if (newValue != null) {
			fTextControl.getTextControl().setText(newValue);
		}
	}
}
