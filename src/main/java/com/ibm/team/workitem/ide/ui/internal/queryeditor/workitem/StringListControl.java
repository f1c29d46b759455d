/*
 * Gives a query condition a table of string values that starts with the values of the condition
 * input and grows through two toolbar actions. When input arrives, inputChanged copies the input's
 * values into the fValues set, which backs the viewer, and setInput then adds the toolbar actions.
 * The select action takes values from a value set picker dialog, and the new action takes one
 * typed value. Both add to the viewer only the values not yet in fValues, then add the chosen
 * values to the current selection, so fValues must be built by inputChanged before either action
 * runs.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.ValueSetPickerDialog;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.ConditionControlInput;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.NullAwareArrayContentProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.SearchableViewerFilter;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TableViewerControl;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * A list of String values with select/new actions
 * <p>
 * The list of values includes all values used in the {@link ConditionControlInput}, if any, and an "empty value" is also allowed
 */
public class StringListControl extends TableViewerControl {
    /**
     * Backing set of the viewer's elements; it is replaced, not cleared, on each input change, and
     * it keeps a value from being added to the viewer twice.
     */
    private Set<Object> fValues;

    /**
     * Keeps only the elements that matchesByName accepts, so the search box filters this list.
     */
    private class StringListFilter extends SearchableViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            return matchesByName(viewer, element);
        }
    }

    private Action fSelectValueAction = new Action() {
        @Override
        public void run() {
            selectValue();
        }
    };

    private Action fNewValueAction = new Action() {
        @Override
        public void run() {
            newValue();
        }
    };

    private final StringListFilter fFilter;
    
    public StringListControl(IQueryableAttribute attribute) {
        // The table and the popup each get their own content provider and label provider instance,
        // all built from the same attribute.
        setContentProvider(new NullAwareArrayContentProvider());
        setPopupContentProvider(new NullAwareArrayContentProvider());

        // Sort order and labels come from factories keyed on the attribute, so they follow the
        // attribute's kind.
        setComparator(AttributeComparatorFactory.createComparator(attribute));
        setLabelProvider(AttributeLabelProviderFactory.createLabelProvider(attribute, false));
        setPopupLabelProvider(AttributeLabelProviderFactory.createLabelProvider(attribute, false));

        fSelectValueAction.setImageDescriptor(ImagePool.ADD_ITEM_ICON);
        fSelectValueAction.setText(Messages.StringListControl_SELECT);
        fSelectValueAction.setToolTipText(Messages.StringListControl_SELECT_MORE_ITEMS);

        fNewValueAction.setImageDescriptor(ImagePool.EDITOR);
        fNewValueAction.setText(Messages.StringListControl_NEW);
        fNewValueAction.setToolTipText(Messages.StringListControl_NEW);
        
        fFilter = new StringListFilter();
        setFilters(fFilter);
    }
    
    @Override
    public boolean hasToolBarContributions() {
        return true;
    }

    @Override
	public void setInput(final ConditionControlInput input) {
	    // The base call runs first so that getInput() below returns the new input.
	    super.setInput(input);
	    
	    final IQueryableAttribute attribute = getInput().getExpression().getAttribute();
	    final IToolBarManager toolBarManager = getSite().getToolBarManager();

	    // The select action is offered only when the attribute has a value set, since it picks
	    // from that set; the new action is always added.
	    if (attribute.hasValueSet()) {
	        toolBarManager.add(fSelectValueAction);
	    }
	    
        toolBarManager.add(fNewValueAction);
	    // Refreshes the toolbar so the actions just added appear.
	    toolBarManager.update(false);
	}

	/**
	 * Reads values for this attribute's identifier in the input's project area from the value set
	 * picker; values already in fValues are not added to the viewer again but still join the
	 * selection.
	 */
	private void selectValue() {
        IQueryableAttribute attribute = getInput().getExpression().getAttribute();
        ValueSetPickerDialog dialog = new ValueSetPickerDialog(getShell(),
                getInput().getProjectArea(), null, attribute.getIdentifier(), attribute.getDisplayName(), true);
        
        final Object[] result = dialog.getValues();
        if (result != null) {
            List<Object> list = Arrays.asList(result);
            for (Object e : list) {
                // Set.add returns false for duplicates: picking A and B while A is listed adds
                // only B to the viewer, yet updateSelection selects both.
                if (fValues.add(e)) {
                    getViewer().add(e);
                }
            }
            updateSelection(list);
        }
    }
	
    private void newValue() {
        IQueryableAttribute attribute = getInput().getExpression().getAttribute();
        // The validator returns null for every text, so any entry, including an empty one, can be
        // confirmed; this matches the empty value the class allows.
        IInputValidator validator = new IInputValidator() {
            public String isValid(String newText) {
                return null;
            }
        };
        
        // The dialog starts with an empty field, and its title names the attribute.
        InputDialog input = new InputDialog(getShell(), NLS.bind(Messages.StringListControl_NEW_VALUE_FOR, attribute.getDisplayName()), Messages.StringListControl_VALUE, "", validator); //$NON-NLS-1$
        if (input.open() == Window.OK) {
            String newValue = input.getValue();
            // A value typed a second time is not added to the viewer again, but it is still
            // selected below.
            if (fValues.add(newValue)) {
                getViewer().add(newValue);
            }
            
            // The cast makes the singleton a List<Object>, as updateSelection requires.
            updateSelection(Collections.singletonList((Object)newValue));
        }
    }
    
	/**
	 * Builds the new selection from the given values followed by the elements already selected, so
	 * earlier choices stay selected; a value in both lists appears twice in the list passed to
	 * StructuredSelection.
	 */
	private void updateSelection(List<Object> selection) {
		List<Object> newSelection = new ArrayList<Object>();
		newSelection.addAll(selection);
		newSelection.addAll(Arrays.asList(getSelectedElements()));
		getSelectionProvider().setSelection(new StructuredSelection(newSelection));
	}
	
    @Override
	protected void inputChanged(Object input) {
        // A fresh set on each call drops the values of the previous input; when the input is not a
        // ConditionControlInput, the list starts empty.
        fValues = new HashSet<Object>();
        if (input instanceof ConditionControlInput) {
            ConditionControlInput conditionControlInput = (ConditionControlInput) input;
            fValues.addAll(conditionControlInput.getValues());
        }
        getViewer().setInput(fValues);
	}

	private Shell getShell() {
		return getViewer().getTable().getShell();
	}
}
