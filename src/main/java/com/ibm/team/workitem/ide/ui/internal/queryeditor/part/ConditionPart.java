/*
 * Builds and runs the editor for one attribute condition of a work item query, keeping the widgets
 * and the EditableAttributeExpression in step. createConditionPartContent builds an operator menu
 * and a stacked container. The container shows a parameter notice, a "no values needed" message,
 * or the value area. The value area holds checkboxes for the null value and attribute variables,
 * beside the control made by the configuration. A checkbox toggle adds or removes one value, while
 * a list selection change rewrites the whole value set from the selection plus the ticked boxes.
 * Model changes come back through update, which refreshes the operator display, the value count
 * and the operator choice.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.variables.AttributeParameterVariable;
import com.ibm.team.workitem.common.expression.variables.AttributeVariableFactory;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.ConditionControlInput;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControl;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public class ConditionPart extends AbstractConditionPart {

	/**
	 * Created per attribute by the input's configuration. It stays null when the configuration
	 * returns none; then no widgets below are built and setFocus does nothing.
	 */
	private IConditionControl fConditionControl;
	/**
	 * Off by default; while off, updateStatus writes no value count.
	 */
	private boolean fShowSummary;
	/**
	 * Holds a StackLayout whose topControl decides which of the three composites below is visible.
	 */
	private Composite fConditionContainer;
	private Composite fConditionComposite;
	
	private Composite fParameterComposite;
	/**
	 * The model being edited; every user change goes through its setters, and the widgets are
	 * refreshed from it.
	 */
	private final EditableAttributeExpression fCondition;
	/**
	 * Every checkbox made by createValueControl, in creation order; updateValues and
	 * getCheckedValues read their values back through KEY_VALUE.
	 */
	private final List<Button> fValueCheckBoxes;
	private Composite fMessageComposite;
	/** Property-Value for a button control */
	private static final String KEY_VALUE = "_value";//$NON-NLS-1$

	public ConditionPart(EditableAttributeExpression condition) {
		fCondition = condition;
		fValueCheckBoxes = new ArrayList<Button>();
		fShowSummary = false;
		// Registers the parameter variables found in the stored values before any widget exists.
		readVariables();
	}
		
	public String getPartTitle() {
		// The attribute's parent path, root first, joined by the path separator.
		return getPathLabel(fCondition.getAttribute());
	}

	public void setFocus() {
		if(fConditionControl!=null)
			fConditionControl.setFocus();
	}

	public void showSummary(boolean show) {
		this.fShowSummary = show;
	}
	
	public boolean isDisposed() {
		return getCustomSection().isDisposed();
	}

	protected void createPartContent(Composite client) {
		createConditionPartContent(client);
	}
	
	@Override
	protected EditableExpression getCondition() {
		return fCondition;
	}
	
	protected void createConditionPartContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginTop = -5;
		parent.setLayout(layout);

		/* initialize the appropriate condition control */
		fConditionControl = getInput().getConfiguration().createConditionControl(fCondition.getAttribute());
		// Returning here leaves fConditionContainer null, which updateOperator checks for, and
		// installs no listeners.
		if(fConditionControl==null)
			return;
		fConditionControl.init(this);
		// This updateOperator call runs before the container exists, so it only sets the menu
		// label and the count; the stack switch is repeated further down.
		createOperatorMenu();
		updateOperator();

		/* create a list of variables that needs to be rendered as check box controls */
		IQueryableAttribute attribute = fCondition.getAttribute();
		// Checkbox candidates are the attribute's own variables plus any non-parameter variable
		// already stored in the condition that the attribute does not list, so that value still
		// gets a box it can be unticked from. Stored variables are added only when the attribute
		// offers at least one variable.
		List<IAttributeVariable<?>> variables = new ArrayList<IAttributeVariable<?>>();
		variables.addAll(attribute.getVariables());
		if (!variables.isEmpty()) {
			List<IAttributeVariable<?>> usedVariables = getVariables(fCondition.getValues());
			for (IAttributeVariable<?> curVar : usedVariables) {
				if (!variables.contains(curVar) && !(curVar instanceof AttributeParameterVariable)) {
					variables.add(curVar);
				}
			}
		}

		// Container for the different stacked condition controls e.g. "list condition control" and "parameter condition control"
		fConditionContainer = getToolkit().createComposite(parent);
		fConditionContainer.setBackground(null);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(fConditionContainer);
		fConditionContainer.setLayout(new StackLayout());

		
		//Composite for the parameter condition control
		fParameterComposite = getToolkit().createComposite(fConditionContainer);
		fParameterComposite.setBackground(null);
		GridLayoutFactory.fillDefaults().applyTo(fParameterComposite);
		Label parameterLabel = getToolkit().createLabel(fParameterComposite, Messages.ConditionPart_INFO_PARAMETER_VALUE, SWT.CENTER);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(parameterLabel);
		
		//Composite for the "list condition control"
		fConditionComposite = getToolkit().createComposite(fConditionContainer);
		fConditionComposite.setBackground(null);
		
		//Composite for the "no values needed" control
		fMessageComposite = getToolkit().createComposite(fConditionContainer);
		fMessageComposite.setBackground(null);
		GridLayoutFactory.fillDefaults().applyTo(fMessageComposite);
		Label messageLabel= getToolkit().createLabel(fMessageComposite, com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.Messages.WorkItemQueryEditorControlFactory_NO_VALUES_NEEDED_INFO, SWT.CENTER);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(messageLabel);
		
		// initialize the layout data to layout the different controls with the appropriate spacing
		int numColums = 1;
		if (attribute.hasNullValue()) {
			numColums++;
		}
		if (!variables.isEmpty()) {
			numColums += variables.size();
		}
		GridLayoutFactory.fillDefaults().numColumns(numColums).spacing(10, 2).applyTo(fConditionComposite);

		/* create the unassigned value control, if this attribute supports this value */
		if (attribute.hasNullValue()) {
			Button unassignedValueButton = createValueControl(fConditionComposite, Messages.ConditionPart_UNASSIGNED_LITERAL, attribute.getNullValue());
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(unassignedValueButton);
		}

		/* create the variable value controls, if this attribute supports any */
		for (IAttributeVariable<?> curVar : variables) {
			Control variableControl = createValueControl(fConditionComposite, curVar.getDisplayName(), curVar);
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(variableControl);
		}
		
		/* create tool bar control */
		if(fConditionControl.hasToolBarContributions()) {
			// Only built when the control has toolbar contributions; the toolbar takes the column
			// left after the checkboxes and aligns right.
			ToolBar toolbar = new ToolBar(fConditionComposite, SWT.FLAT );
			GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(toolbar);
			fToolBarManager = new ToolBarManager(toolbar);
		}

		/* create the composite layout for the condition control to provide the indentation */
		Composite clientArea = getToolkit().createComposite(fConditionComposite);
		clientArea.setBackground(null);
		// Spanning every column puts the control on its own row below the checkboxes, with a
		// 4-pixel top indent.
		GridDataFactory.fillDefaults().grab(true, true).span(numColums, 1).indent(0, 4).applyTo(clientArea);
		fConditionControl.createContent(clientArea);
		((StackLayout)fConditionContainer.getLayout()).topControl = fConditionComposite;
		
		/* initialize the status label */
		updateStatus();

		/* initialize the condition editor with the condition */
		setInput();
		updateValues();

		
		// Shows the parameter notice when the stored expression holds a parameter variable.
		updateCondtionContainer(hasParameterVariable());
		// Existence operators need the message composite. The earlier updateOperator call ran
		// without a container, and updateCondtionContainer has just replaced the top control, so
		// updateOperator is called again here.
		AttributeOperation currentOperator = fCondition.getOperator();
		if (currentOperator.equals(AttributeOperation.EXISTS) ||
			currentOperator.equals(AttributeOperation.LINK_EXISTS) ||
			currentOperator.equals(AttributeOperation.LINK_NOT_EXISTS)) {
			updateOperator();
		}
		
		// install listeners
		installListeners();
	}
	
	/**
	 * Events for other expressions of the query are ignored. A value change refreshes the count
	 * and lets the control replace an operator that no longer fits the new values.
	 */
	protected void update(WorkingCopyChangeEvent event) {
		if (event.affects(fCondition)) {
			switch (event.getExpressionChangeEventType()) {
				case CONDITION_OPERATOR_CHANGED:
					updateOperator();
					break;
				case CONDITION_VALUE_CHANGED:
					updateStatus();
					validateOperator();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * True when the expression built from the condition holds at least one parameter variable.
	 * False for a null condition or a null expression.
	 */
	@Override
	protected boolean hasParameterVariable() {
		if(fCondition != null) {
			Expression expression = fCondition.createExpression();
			if(expression != null) {
				return !QueryUtils.getParameterVariables(fCondition.createExpression()).isEmpty();
			}
		}
		return false;
	}

	/**
	 * @return the list of supported attribute operators.
	 */
	protected List<AttributeOperation> getOperators() {
		return fCondition.getAttribute().getOperators();
	}
	
	protected void handleSetOperator(final AttributeOperation operator) {
		fCondition.setOperator(operator);
	}

	/**
	 * Switching on replaces all values with one new parameter variable keyed by the attribute
	 * identifier. Switching off unregisters that variable from the factory if it is the first
	 * value. It then rebuilds the values from the control's current selection plus the ticked
	 * checkboxes, which parameter mode left as they were.
	 */
	public void handleSetParameter(boolean isParameter) {
		if(isParameter) {
			Object parameterVariable = AttributeVariableFactory.getInstance().createParameterVariable(fCondition.getAttribute().getIdentifier());
			fCondition.setValues(Collections.singleton(parameterVariable));
		} else {
			IStructuredSelection selection = (IStructuredSelection) fConditionControl.getSelectionProvider().getSelection();
			
			if(!fCondition.getValues().isEmpty()) {
				Object firstValue = fCondition.getValues().iterator().next();

				if(firstValue instanceof IAttributeVariable && ((IAttributeVariable)firstValue).isParameter()) {
					AttributeVariableFactory.getInstance().removeParameterVariable((IAttributeVariable<?>) firstValue);
				} 
			}
			
			List<Object> selValues =  new ArrayList<Object>(selection.toList());
			selValues.addAll(getCheckedValues());
			fCondition.setValues(selValues);
		}
		updateCondtionContainer(isParameter);
		getCustomSection().updateStatusLabel(isParameter);
	}
	
	/**
	 * Every AttributeParameterVariable to be used in this expression needs to be registered via 
	 * AttributeVariableFactory
	 */
	private void readVariables() {
		// A null condition or a null value collection leaves nothing to register; values that are
		// not parameter variables are skipped.
		if(fCondition == null) 
			return;
		Collection<Object> values = fCondition.getValues();
		
		if(values == null)
			return;
		for (Iterator<Object> iter = values.iterator(); iter.hasNext();) {
			Object cur = iter.next();
			if(cur instanceof AttributeParameterVariable) {
				String name = ((AttributeParameterVariable) cur).getName();
				AttributeVariableFactory.getInstance().createParameterVariableWithName(name);
			}
		}
	}

	private void installListeners() {
		fConditionControl.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
	}
	
	private Button createValueControl(Composite parent, String label, Object value) {
		Button variableCheckBox = getToolkit().createButton(parent, label, SWT.CHECK);
		// The value is kept on the widget so getValue can map a tick back to a condition value.
		variableCheckBox.setData(KEY_VALUE, value);
		variableCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleValueSelectionEvent(evt);
			}
		});
		// Listed so updateValues and getCheckedValues cover it.
		fValueCheckBoxes.add(variableCheckBox);
		return variableCheckBox;
	}
	

	private void createOperatorMenu() {
		IMenuManager operatorMenu = getMenuManager();
		List<AttributeOperation> operators = getOperators();
		// One menu entry per supported operator, in the attribute's order; choosing one only sets
		// the operator on the condition.
		for (AttributeOperation operator : operators) {
			SetOperatorAction action = new SetOperatorAction(operator);
			operatorMenu.add(action);
		}
		// Passing true forces the menu widgets to refresh even if the manager is not marked dirty.
		operatorMenu.update(true);
	}

	private void setInput() {
		// The project area comes from the working copy's query descriptor and is handed to the
		// control together with the condition.
		IProjectAreaHandle projectArea = getInput().getWorkingCopy().getQueryDescriptor().getProjectArea();		
		fConditionControl.setInput(new ConditionControlInput(projectArea, fCondition));
	}

	/**
	 * Splits the stored values between the checkboxes and the control. A value matching a checkbox
	 * ticks it and is taken out, parameter variables are dropped, and the rest becomes the
	 * control's selection. For values {null value, variable A, item X}, with boxes for the null
	 * value and A, both boxes are ticked and the control selects only X.
	 */
	protected void updateValues() {
		ItemHandleAwareHashSet<Object> valueSet = new ItemHandleAwareHashSet<Object>(fCondition.getValues());
		for (Button valueCheckBox : fValueCheckBoxes) {
			Object value = getValue(valueCheckBox);
			if (valueSet.contains(value)) {
				valueCheckBox.setSelection(true);
				valueSet.remove(value);
			} else {
				valueCheckBox.setSelection(false);
			}
		}
		
		for (IAttributeVariable<?> curVar: getVariables(valueSet)) {
			if(curVar.isParameter()) {
				valueSet.remove(curVar);
			}
		}
		fConditionControl.getSelectionProvider().setSelection(new StructuredSelection(valueSet.toArray()));
	}
	
	/**
	 * Chooses the parameter notice or the value area and keeps the parameter action's check state
	 * in step.
	 */
	private void updateCondtionContainer(boolean isParameter) {
		if (isParameter) {
			((StackLayout)fConditionContainer.getLayout()).topControl = fParameterComposite;
		} else {
			((StackLayout)fConditionContainer.getLayout()).topControl = fConditionComposite;
		}
		
		if(fParameterVariableAction != null) {
			fParameterVariableAction.setChecked(isParameter);
		}
		// StackLayout shows a new topControl only after the container is laid out again.
		fConditionContainer.layout();
	}

	/**
	 * Existence operators take no values, so the message composite is shown and parameter mode is
	 * unchecked and disabled. Any other operator shows the value area and re-enables the parameter
	 * action. The menu label and count are refreshed even before the container exists.
	 */
	private void updateOperator() {
		AttributeOperation operator = fCondition.getOperator();
		if (fConditionContainer != null) {
			StackLayout layout = ((StackLayout)fConditionContainer.getLayout());
			if(operator.equals(AttributeOperation.EXISTS)||
				operator.equals(AttributeOperation.LINK_EXISTS)||
				operator.equals(AttributeOperation.LINK_NOT_EXISTS)
			) {
				if(fParameterVariableAction != null) {
					if(fParameterVariableAction.isChecked()) {
						fParameterVariableAction.setChecked(false);
					}
					
					fParameterVariableAction.setEnabled(false);				
				}
				layout.topControl = fMessageComposite;
				getCustomSection().updateStatusLabel(true);
			} else {
				if(fParameterVariableAction != null) {
					fParameterVariableAction.setEnabled(true);
				}
				layout.topControl = fConditionComposite;
				getCustomSection().updateStatusLabel(false);
			}
			fConditionContainer.layout();
		}
		getCustomSection().setMenuLabel(operator.getDisplayName(LocalizationContext.getDefault()));
		updateStatus();
	}

	private void updateStatus() {
		// ChoiceFormat picks the message pattern by the number of values, then NLS.bind fills that
		// number in. With 3 values, the pattern whose range covers 3 is chosen and its {0} becomes
		// 3; the text is stored under the "count" key.
		if (fShowSummary) {
			int number = fCondition.getValues().size();
			ChoiceFormat choiceFormat = new ChoiceFormat(Messages.ConditionPart_SELECTED_VALUES_CHOICEFORMAT);
			String format = choiceFormat.format(number);
			String message = NLS.bind(format, number);
			getCustomSection().setStatusText("count", message); //$NON-NLS-1$
		}
	}
	
	/**
	 * The list selection and the ticked checkboxes together replace the whole value set, so values
	 * owned by checkboxes survive a list change.
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		ArrayList<Object> values = new ArrayList<Object>(getSelectionValues(event.getSelection()));
		values.addAll(getCheckedValues());
		fCondition.setValues(values);
	}

	/**
	 * A checkbox changes only its own value and leaves list-selected values as they are.
	 */
	protected void handleValueSelectionEvent(SelectionEvent e) {
		Button valueCheckBox = (Button)e.widget;
		Object value = getValue(valueCheckBox);
		if (valueCheckBox.getSelection()) {
			fCondition.addValue(value);
		} else {
			fCondition.removeValue(value);
		}				
	}
	
	// HELPER METHODS
	
	private List<IAttributeVariable<?>> getVariables(Collection<Object> values) {
		List<IAttributeVariable<?>> variables = new ArrayList<IAttributeVariable<?>>();
		for (Object object : values) {
			if (object instanceof IAttributeVariable<?>)
				variables.add((IAttributeVariable<?>) object);
		}
		return variables;
	}
		
	/**
	 * Anything but a structured selection counts as no values.
	 */
	private List<Object> getSelectionValues(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			return structuredSelection.toList();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Values of the ticked boxes, in creation order.
	 */
	protected List<Object> getCheckedValues() {
		ArrayList<Object> variables = new ArrayList<Object>(fValueCheckBoxes.size());
		for (Button variableCheckBox: fValueCheckBoxes) {
			if (variableCheckBox.getSelection()) {
				Object value = getValue(variableCheckBox);
				variables.add(value);
			}
		}
		return variables;
	}
	
	protected IConditionControl getConditionControl() {
		return fConditionControl;
	}

	protected List<Button> getValueCheckboxes() {
		return fValueCheckBoxes;
	}

	protected void enableValueCheckBoxes(boolean enabled) {
		for (Button valueCheckBox : fValueCheckBoxes) {
			valueCheckBox.setEnabled(enabled);
		}
	}

	private Object getValue(Button valueCheckBox) {
		return valueCheckBox.getData(KEY_VALUE);
	}
		
	/**
	 * Walks from the attribute up its parent chain, then reads the list backwards so the root
	 * comes first. For C, whose parent is B, whose parent is A, the label is A, separator, B,
	 * separator, C.
	 */
	private String getPathLabel(IQueryableAttribute attribute) {
		List<IQueryableAttribute> path = new LinkedList<IQueryableAttribute>();
		IQueryableAttribute item = attribute;
		while(item != null) {
			path.add(item);
			item = item.getParent();
		}
		StringBuffer buffer = new StringBuffer();
		ListIterator<IQueryableAttribute> iterator = path.listIterator(path.size());
		while(iterator.hasPrevious()) {
			buffer.append(iterator.previous().getDisplayName());
			if(iterator.hasPrevious()) 
				buffer.append(Messages.ConditionPart_ATTRIBUTE_PATH_SEPARATOR);
		}
		return buffer.toString();
	}
	
	/**
	 * The control may propose a different operator for the current values. Null, or the same
	 * operator, leaves the condition untouched, so no redundant setOperator is made.
	 */
	private void validateOperator() {
		AttributeOperation operator = fConditionControl.validateOperator(fCondition.getOperator(), fCondition.getValues());
		if (operator != null && !fCondition.getOperator().equals(operator)) {
			fCondition.setOperator(operator);
		}
	}
	
	// INNER CLASSES
	
	private class SetOperatorAction extends Action {
		
		private final AttributeOperation fOperator;

		/**
		 * A menu entry labelled with the localized operator name; running it hands that operator
		 * to handleSetOperator.
		 */
		public SetOperatorAction(AttributeOperation operator) {
			super(operator.getDisplayName(LocalizationContext.getDefault()));
			fOperator = operator;
		}
		
		@Override
		public void run() {
			handleSetOperator(fOperator);
		}
		
	}

}
