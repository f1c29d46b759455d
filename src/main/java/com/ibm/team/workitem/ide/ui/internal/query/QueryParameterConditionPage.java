/*
 * Wizard page that lets the user choose the values for one parameterized query condition. The
 * constructor copies the attribute and operator from the variable expression into an editable
 * condition. createControl builds the titled section, and createConditionControlContent must
 * follow it to fill that section with a condition control from the binding registry, an optional
 * unassigned check box and one check box per non-parameter variable. The condition control's
 * selection and the check boxes both feed the condition's values, which hasSelectedValues exposes
 * and the container's button update reacts to. updateValues pushes those values back into the
 * widgets.
 */
package com.ibm.team.workitem.ide.ui.internal.query;

import com.ibm.team.jface.GradientUtilities;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.common.internal.query.presentations.QueryEditorPresentation;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.ControlPresentationBindingRegistry;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IQueryEditorControlFactory;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.ConditionControlInput;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ConditionSelectionProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.CustomSection;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Also serves as the site of the condition control, handing it the toolkit, a toolbar manager,
 * status text and the selection provider hook.
 */
public class QueryParameterConditionPage extends QueryParameterValuePage implements IConditionControlSite
{
    /**
     * Key under which each value check box stores, via setData, the value it stands for; getValue
     * reads it back.
     */
    private final static String KEY_VALUE = "_value"; //$NON-NLS-1$

    /**
     * Working condition that the page edits; its values list is the page's result, and every
     * selection handler writes to it.
     */
    private final EditableAttributeExpression fCondition;

    private final IProjectAreaHandle fProjectArea;

    private final QueryEditorToolkit fToolkit;

    /**
     * Every check box made by createValueControl, the unassigned one included; updateValues and
     * getCheckedValues walk this list.
     */
    private final List<Button> fValueCheckBoxes;

    /**
     * Values saved when the unassigned box is checked, with the null value taken out, and put back
     * when it is unchecked.
     */
    private Collection<Object> fBackupValues;

    private CustomSection fCustomSection;

    private IConditionControl fConditionControl;

    /**
     * Null unless the attribute has a null value; updateEnablement does nothing while it is null.
     */
    private Button fUnassignedValueButton;

    /**
     * Stays null until createConditionControlContent builds the toolbar; until then
     * getToolBarManager falls back to the section's manager.
     */
    private IToolBarManager fToolBarManager;

    /**
     * Set by the condition control through showSummary; while it is false, updateSelectionSummary
     * writes no count.
     */
    private boolean fShowSummary = false;

    /**
     * The page name is the variable's name, and the title binds the attribute's display name into
     * the localized title pattern.
     */
    public QueryParameterConditionPage(VariableAttributeExpression variableExpression, IProjectAreaHandle projectArea,
            QueryEditorToolkit toolkit)
    {
        super(variableExpression.getVariable().getName(), NLS.bind(Messages.QueryParameterConditionPage_TITLE,
                variableExpression.getCachedAttribute().getDisplayName()), ImagePool.WORKITEM_QUERY_WIZARD);
        fCondition = new EditableAttributeExpression(variableExpression.getCachedAttribute(),
                variableExpression.getOperation());
        fProjectArea = projectArea;
        fToolkit = toolkit;
        fValueCheckBoxes = new ArrayList<Button>();

        setDescription(Messages.QueryParameterConditionPage_DESCRIPTION);
    }

    /**
     * Builds only the outer composite and the titled, gradient-filled section. Its client area
     * stays empty until createConditionControlContent runs, which depends on fCustomSection being
     * set here.
     */
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().equalWidth(false).margins(0, 0).numColumns(1).applyTo(composite);

        fCustomSection = fToolkit.createCustomSection(composite, false, 2);
        fCustomSection.setTitle(createAttributePath(fCondition.getAttribute()));

        GridDataFactory.fillDefaults().grab(true, true).applyTo(fCustomSection);

        FormColors colors = getToolkit().getColors();
        GradientUtilities.setVerticalGradient(fCustomSection, colors
                .getColor("org.eclipse.ui.forms.H_GRADIENT_END"), //$NON-NLS-1$
                colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START")); //$NON-NLS-1$

        initializeDialogUnits(composite);
        fCustomSection.setFocus();

        setControl(composite);
        Dialog.applyDialogFont(composite);
        HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.ide.ui.query_parameter_condition_page"); //$NON-NLS-1$
    }

    /**
     * Fills the section made by createControl, so it must run after it. If no control factory is
     * bound for the attribute under the given presentation, it returns right after setting the
     * layout, leaving no check boxes, toolbar or listeners.
     */
    public void createConditionControlContent(QueryEditorPresentation presentation)
    {
        GridLayoutFactory.fillDefaults().applyTo(fCustomSection.getClientComposite());

        // create condition control
        fConditionControl = createConditionControl(fCondition.getAttribute(), presentation);
        if (fConditionControl == null) return;
        fConditionControl.init(this);

        // create operator menu
        createOperatorMenu();

        // create value table & tool bar
        final Composite conditionComposite = getToolkit().createComposite(fCustomSection.getClientComposite());
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(conditionComposite);
        conditionComposite.setBackground(null);

        IQueryableAttribute attribute = fCondition.getAttribute();
        List<IAttributeVariable<?>> variables = getNonParameterVariables(attribute);

        // One column for the toolbar, one more for the unassigned box, and one per variable box.
        // For example, an attribute with a null value and two variables gives 4, so all boxes and
        // the toolbar share one row and the client area below spans all 4 columns.
        int numColums = 1;
        if (attribute.hasNullValue()) ++numColums;
        if (!variables.isEmpty()) numColums += variables.size();

        GridLayoutFactory.fillDefaults().numColumns(numColums).spacing(10, 2).applyTo(conditionComposite);
        if (attribute.hasNullValue())
        {
            fUnassignedValueButton = createValueControl(conditionComposite,
                Messages.QueryParameterConditionPage_UNASSIGNED_LITERAL, attribute.getNullValue());
            GridDataFactory.fillDefaults().applyTo(fUnassignedValueButton);

            fUnassignedValueButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent evt)
                {
                    updateEnablement();
                    // Checking replaces all values with the null value alone, after backing up the
                    // others without the null value. Unchecking puts the backup back.
                    // updateEnablement runs first, so the condition control is disabled as soon as
                    // the box is checked.
                    if (fUnassignedValueButton.getSelection())
                    {
                        // backup old selection
                        fBackupValues = new ArrayList<Object>(fCondition.getValues());

                        // clear selection filter and select value
                        fBackupValues.remove(getValue(fUnassignedValueButton));
                        fCondition.setValues(new ArrayList<Object>());
                        fCondition.addValue(getValue(fUnassignedValueButton));
                    }
                    else
                    {
                        // restore old selection filter
                        fCondition.setValues(fBackupValues);
                    }
                    updateSelectionSummary();
                    getContainer().updateButtons();
                }
            });
        }

        // Each variable box uses the variable object itself as its value, so checked variables sit
        // among the condition's values beside ordinary values.
        for (IAttributeVariable<?> variable : variables)
        {
            Control variableControl = createValueControl(conditionComposite, variable.getDisplayName(), variable);
            GridDataFactory.fillDefaults().applyTo(variableControl);
        }

        ToolBar toolbar = new ToolBar(conditionComposite, SWT.FLAT);
        GridDataFactory.fillDefaults().applyTo(toolbar);
        fToolBarManager = new ToolBarManager(toolbar);

        final Composite clientArea = getToolkit().createComposite(conditionComposite);
        clientArea.setBackground(null);
        GridDataFactory.fillDefaults().grab(true, true).span(numColums, 1).indent(0, 4).applyTo(clientArea);

        fConditionControl.createContent(clientArea);

        // Order matters here. The input and the initial selection are set before installListeners,
        // so pushing the condition's values into the control does not come back through
        // handleSelectionChanged.
        updateSelectionSummary();
        fConditionControl.setInput(new ConditionControlInput(fProjectArea, fCondition));
        updateValues();
        installListeners();

        // Lays out the client area again because its children were added after the section was
        // first laid out.
        fCustomSection.getClientComposite().layout(true);

        updateEnablement();
    }

    public EditableAttributeExpression getCondition()
    {
        return fCondition;
    }

    /**
     * False when the condition holds no values at all, counting the null value and variables as
     * values.
     */
    public boolean hasSelectedValues()
    {
        return !fCondition.getValues().isEmpty();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#getToolBarManager()
     */
    public IToolBarManager getToolBarManager()
    {
        // Falls back to the section's own toolbar manager while the content has not been built,
        // for example when no factory was bound.
        return fToolBarManager != null ? fToolBarManager : fCustomSection.getToolBarManager();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#getToolkit()
     */
    public FormToolkit getToolkit()
    {
        return fToolkit;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#showSummary(boolean)
     */
    public void showSummary(boolean show)
    {
        fShowSummary = show;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#showStatusText(java.lang.String)
     */
    public void showStatusText(String text)
    {
        // Status text is stored under the "status" key, separate from the "count" key used by
        // updateSelectionSummary.
        fCustomSection.setStatusText("status", text); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#isDisposed()
     */
    public boolean isDisposed()
    {
        return fCustomSection.isDisposed();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#getPartTitle()
     */
    public String getPartTitle()
    {
        // Returns an empty string, since the page has no part title of its own.
        return ""; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControlSite#setSelectionProvider(com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ConditionSelectionProvider)
     */
    public void setSelectionProvider(ConditionSelectionProvider selectionProvider)
    {
        fCustomSection.setSelectionProvider(selectionProvider);
    }

    /**
     * Returns null when the registry has no factory binding for the attribute in this
     * presentation; the descriptor comes from the same presentation.
     */
    private IConditionControl createConditionControl(IQueryableAttribute attribute, QueryEditorPresentation presentation)
    {
        IControlPresentationDescriptor descriptor = presentation.getControlPresentationDescriptor(attribute);
        IQueryEditorControlFactory factory = ControlPresentationBindingRegistry.getInstance()
                .getBinding(attribute, presentation);
        return factory != null ? factory.createConditionControl(descriptor) : null;
    }

    /**
     * The menu holds a single action with no behavior that shows the current operator's name, and
     * the section's menu label shows the same name, so the operator cannot be changed here.
     */
    private void createOperatorMenu()
    {
        final IMenuManager operatorMenu = fCustomSection.getMenuManager();
        final AttributeOperation operator = fCondition.getOperator();
        operatorMenu.add(new Action(operator.getDisplayName(LocalizationContext.getDefault())) {});

        operatorMenu.update(true);
        fCustomSection.setMenuLabel(fCondition.getOperator().getDisplayName(LocalizationContext.getDefault()));
    }

    private void installListeners()
    {
        // Every selection change in the condition control rebuilds the condition's values through
        // handleSelectionChanged.
        fConditionControl.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent evt)
            {
                handleSelectionChanged(evt);
            }
        });
    }

    /**
     * Each check box is checked exactly when its value is present, and that value is then taken
     * out of the set. Parameter variables are dropped too, and what remains becomes the control's
     * selection. For example, values {null value, variable X, A, B} with boxes for the first two
     * check both boxes and select {A, B} in the control.
     */
    private void updateValues()
    {
        ItemHandleAwareHashSet<Object> valueSet = new ItemHandleAwareHashSet<Object>(fCondition.getValues());
        for (Button valueCheckBox : fValueCheckBoxes)
        {
            final Object value = getValue(valueCheckBox);
            if (valueSet.contains(value))
            {
                valueCheckBox.setSelection(true);
                valueSet.remove(value);
            }
            else
            {
                valueCheckBox.setSelection(false);
            }
        }

        // remove parameters from selection set
        for (IAttributeVariable<?> curVar : getVariables(valueSet))
        {
            if (curVar.isParameter()) valueSet.remove(curVar);
        }
        fConditionControl.getSelectionProvider().setSelection(new StructuredSelection(valueSet.toArray()));
    }

    /**
     * ChoiceFormat picks the sub-pattern whose range covers the count, and NLS.bind then fills the
     * count into it. For example, with 3 values the sub-pattern covering 3 is chosen and its
     * argument becomes 3.
     */
    private void updateSelectionSummary()
    {
        if (fShowSummary)
        {
            int number = fCondition.getValues().size();
            ChoiceFormat choiceFormat = new ChoiceFormat(Messages.QueryParameterConditionPage_SELECTED_VALUES_CHOICEFORMAT);
            String format = choiceFormat.format(number);
            String message = NLS.bind(format, number);
            fCustomSection.setStatusText("count", message); //$NON-NLS-1$
        }
    }

    /**
     * Each box carries its value under KEY_VALUE and is added to fValueCheckBoxes, so updateValues
     * and getCheckedValues see it.
     */
    private Button createValueControl(Composite parent, String label, Object value)
    {
        Button variableCheckBox = getToolkit().createButton(parent, label, SWT.CHECK);
        variableCheckBox.setData(KEY_VALUE, value);
        variableCheckBox.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                handleValueSelectionEvent(evt);
            }
        });
        fValueCheckBoxes.add(variableCheckBox);
        return variableCheckBox;
    }

    /**
     * Replaces the condition's values as a whole: the control's selection first, then the values
     * of checked boxes. This way box values survive a selection change in the control.
     */
    private void handleSelectionChanged(SelectionChangedEvent event)
    {
        ArrayList<Object> values = new ArrayList<Object>(getSelectionValues(event.getSelection()));
        values.addAll(getCheckedValues());
        fCondition.setValues(values);
        updateSelectionSummary();
        getContainer().updateButtons();
    }

    /**
     * Adds or removes only this box's value, leaving values selected in the condition control
     * untouched.
     */
    private void handleValueSelectionEvent(SelectionEvent evt)
    {
        Button valueCheckBox = (Button)evt.widget;
        Object value = getValue(valueCheckBox);
        if (valueCheckBox.getSelection())
        {
            fCondition.addValue(value);
        }
        else
        {
            fCondition.removeValue(value);
        }
        updateSelectionSummary();

        getContainer().updateButtons();

        updateEnablement();
    }

    /**
     * Starts from the attribute's own variables. Only if there are any, it appends non-parameter
     * variables already among the condition's values that the attribute does not list, so each
     * gets a box. The contains check keeps duplicates out.
     */
    private List<IAttributeVariable<?>> getNonParameterVariables(IQueryableAttribute attribute)
    {
        List<IAttributeVariable<?>> variables = new ArrayList<IAttributeVariable<?>>();
        variables.addAll(attribute.getVariables());

        if (!variables.isEmpty())
        {
            List<IAttributeVariable<?>> usedVariables = getVariables(fCondition.getValues());
            for (IAttributeVariable<?> used : usedVariables)
            {
                if (!variables.contains(used) && !used.isParameter()) variables.add(used);
            }
            return variables;
        }
        else
        {
            return variables;
        }
    }

    /**
     * Keeps only the values that are IAttributeVariable instances, in their original order.
     */
    private List<IAttributeVariable<?>> getVariables(Collection<Object> values)
    {
        List<IAttributeVariable<?>> variables = new ArrayList<IAttributeVariable<?>>();
        for (Object object : values)
        {
            if (object instanceof IAttributeVariable)
            {
                variables.add((IAttributeVariable<?>)object);
            }
        }

        return variables;
    }

    /**
     * A selection that is not structured counts as empty.
     */
    private List<Object> getSelectionValues(ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection structuredSelection = (IStructuredSelection)selection;
            return structuredSelection.toList();
        }
        return Collections.emptyList();
    }

    private List<Object> getCheckedValues()
    {
        ArrayList<Object> variables = new ArrayList<Object>(fValueCheckBoxes.size());

        for (Button variableCheckBox : fValueCheckBoxes)
        {
            if (variableCheckBox.getSelection())
            {
                Object value = getValue(variableCheckBox);
                variables.add(value);
            }
        }

        return variables;
    }

    private Object getValue(Button valueCheckBox)
    {
        return valueCheckBox.getData(KEY_VALUE);
    }

    /**
     * Acts only when the unassigned box exists. The box is enabled only for the operators accepted
     * by isEqualsOperator, and the condition control is disabled while the box is checked.
     */
    private void updateEnablement()
    {
        if (fUnassignedValueButton != null)
        {
            fUnassignedValueButton.setEnabled(isEqualsOperator());
            fConditionControl.setEnabled(!fUnassignedValueButton.getSelection());
        }
    }

    /**
     * True for EQUALS, NOT_EQUALS, MATCHES and NOT_MATCHES.
     */
    private boolean isEqualsOperator()
    {
        AttributeOperation op = fCondition.getOperator();
        return op.equals(AttributeOperation.EQUALS) || op.equals(AttributeOperation.NOT_EQUALS) ||
               op.equals(AttributeOperation.MATCHES) || op.equals(AttributeOperation.NOT_MATCHES);
    }
}
