/*
 * Lets the user pick which attributes appear as query result columns, and in what order, using two
 * tables side by side. Button clicks and double-clicks go to handlers that only change the shared
 * EditableStatement. The tables are then brought up to date in update, which reads the change
 * event for that statement and refreshes by event type. createContent must run before setInput,
 * because setInput feeds the viewers that createContent builds. The available table hides
 * attributes already chosen, plus whatever two further filters exclude; each of those filters is
 * removed when its check box is ticked.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.StatementChangeEvent;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.StringComparator;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorConfiguration;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.SlushBucket;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryableAttributeContentProvider;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryableAttributeLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Form-based query editor part that allows users to edit the work item
 * attributes that are included as the columns in the query results editor.
 */
public class ColumnsPart extends QueryEditorFormPart {

	public static final String PART_ID = "com.ibm.team.query.part.columns"; //$NON-NLS-1$
	private static final String[] HANDLED_ATTRIBUTES = new String[] { IQueryDescriptor.EXPRESSION_PROPERTY };
	
	/**
	 * One listener serves every slush bucket button. It tells them apart by the identity of the
	 * event widget, and a widget matching none of the seven buttons is ignored.
	 */
	private SelectionAdapter fButtonDispatcher = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (fSlushBucket.getAddButton() == e.widget) {
				handleAdd();
			} else if (fSlushBucket.getAddAllButton() == e.widget) {
				handleAddAll();
			} else if (fSlushBucket.getRemoveButton() == e.widget) {
				handleRemove();
			} else if (fSlushBucket.getRemoveAllButton() == e.widget) {
				handleRemoveAll();
			} else if (fSlushBucket.getUpButton() == e.widget) {
				handleMoveUp();
			} else if (fSlushBucket.getDownButton() == e.widget) {
				handleMoveDown();
			} else if (fSlushBucket.getDefaultsButton() == e.widget) {
				handleSetDefaults();
			}
		}
	};
	
	/**
	 * A double-click acts like Add in the available table and like Remove in the selected table.
	 * Events from any other viewer do nothing.
	 */
	private IDoubleClickListener fDoubleClickDispatcher = new IDoubleClickListener() {
		public void doubleClick(DoubleClickEvent event) {
			if (fAvailableColumnViewer == event.getViewer()) {
				handleAdd();
			} else if (fSelectedColumnViewer == event.getViewer()) {
				handleRemove();
			}
		}
	};
	
	private TableViewer fAvailableColumnViewer;
	private TableViewer fSelectedColumnViewer;

	private SlushBucket fSlushBucket;

	/**
	 * Stays null until setInput, which is why AvailableColumnsFilter checks it before reading
	 * columns.
	 */
	private EditableStatement fStatement;
	/**
	 * The configuration's full column list, before any filtering. handleAddAll passes this whole
	 * list, not only the entries visible in the table.
	 */
	private List<IQueryableAttribute> fAvailableAttributes;
	private QueryEditorConfiguration fConfiguration;

	@Override
	protected String[] getHandledAttributes() {
		return HANDLED_ATTRIBUTES;
	}
	
	/**
	 * Added and removed events update both tables step by step. Cleared and changed events rebuild
	 * both tables. An order change refreshes only the selected table, because the set of available
	 * attributes stays the same. Any other event type is ignored.
	 */
	protected void update(WorkingCopyChangeEvent event) {
		if (event.affects(fStatement)) {
			StatementChangeEvent statementChangeEvent = event.getStatementChangeEvent();
			switch (statementChangeEvent.getType()) {
				case COLUMNS_ADDED:
					addColumns(statementChangeEvent.getColumns());
					break;
				case COLUMNS_REMOVED:
					removeColumns(statementChangeEvent.getColumns());
					break;
				case COLUMNS_CLEARED:
				case COLUMNS_CHANGED:
					updateAll();
					break;
				case COLUMNS_CHANGED_ORDER:
					updateColumns();
					break;
			}
		}
	}
	
	public void setInput(Object input) {
		// The superclass runs first so that getInput returns the new input for the lines below.
		super.setInput(input);
		
		fConfiguration = getInput().getConfiguration();
		fStatement = getInput().getWorkingCopy().getEditableStatement();
		
		fAvailableAttributes = fConfiguration.getColumnAttributes();

		// AvailableColumnsFilter reads fStatement while this input is applied, so fStatement must
		// already be assigned above.
		fAvailableColumnViewer.setInput(fAvailableAttributes);
		// The selected viewer takes the statement itself; SelectedColumnsContentProvider turns it
		// into its current column list.
		fSelectedColumnViewer.setInput(fStatement);
		fSlushBucket.updateButtonEnablement();
	}

	public void createContent(Composite parent) {
	    QueryEditorToolkit toolkit = (QueryEditorToolkit)getSite().getToolkit();
		fSlushBucket = toolkit.createSlushBucket(parent, 
				Messages.ColumnsPart_AVAILABLE_COLUMNS, 
				Messages.ColumnsPart_SELECTED_COLUMNS);
		
		final ArchivedAttributesFilter archivedAttributesFilter = new ArchivedAttributesFilter();
		final LinkAttributesFilter linkAttributesFilter = new LinkAttributesFilter();
		
		fAvailableColumnViewer = new TableViewer(fSlushBucket.getAvailableTable());
		fAvailableColumnViewer.setContentProvider(new QueryableAttributeContentProvider());
		fAvailableColumnViewer.setLabelProvider(new CustomizedAttributeColumnLabelProvider());
		
		// All three filters start enabled. Going through toggleFilter means a filter is never
		// added twice.
		toggleFilter(new AvailableColumnsFilter(), true);
		toggleFilter(archivedAttributesFilter, true);
		toggleFilter(linkAttributesFilter, true);

		// Only the available list is sorted. The selected list keeps the statement's order, which
		// Up and Down change.
		fAvailableColumnViewer.setComparator(new ViewerComparator(StringComparator.createComparator()));
		
		fSelectedColumnViewer = new TableViewer(fSlushBucket.getSelectedTable());
		fSelectedColumnViewer.setContentProvider(new SelectedColumnsContentProvider());
		fSelectedColumnViewer.setLabelProvider(new CustomizedAttributeColumnLabelProvider());
		
		fSlushBucket.addSelectionListener(fButtonDispatcher);
		fAvailableColumnViewer.addDoubleClickListener(fDoubleClickDispatcher);
		fSelectedColumnViewer.addDoubleClickListener(fDoubleClickDispatcher);
		
	    Composite filterComposite = new Composite(parent, SWT.NONE);
	    GridDataFactory.fillDefaults().grab(true, false).applyTo(filterComposite);
        filterComposite.setLayout(new RowLayout());
        
        final Button showArchivedButton = toolkit.createButton(filterComposite, Messages.ColumnsPart_INCLUDE_ARCHIVED, SWT.CHECK);
        showArchivedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Ticking the box passes false, which removes the filter and shows the entries it
                // was hiding. Unticking adds it back.
                toggleFilter(archivedAttributesFilter, !showArchivedButton.getSelection());
            }
        });
        
        final Button showLinksButton = toolkit.createButton(filterComposite, Messages.ColumnsPart_SHOW_LINKS, SWT.CHECK);
        showLinksButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                toggleFilter(linkAttributesFilter, !showLinksButton.getSelection());
            }
        });
	}
	
	/**
	 * Filters are matched by identity, so the same instance must be passed each time. Enabling a
	 * filter that is already installed, or disabling one that is absent, does nothing.
	 */
	private void toggleFilter(ViewerFilter filter, boolean enable) {
	    ViewerFilter[] filters = fAvailableColumnViewer.getFilters();
        boolean enabled = false;
        for (ViewerFilter f : filters) {
            if (f == filter) {
                enabled = true;
                break;
            }
	    }
        if (enable && !enabled) {
            fAvailableColumnViewer.addFilter(filter);
        }
        if (!enable && enabled) {
            fAvailableColumnViewer.removeFilter(filter);
        }
	}
    
	/**
	 * Only changes the statement. The tables update later, when the resulting change event reaches
	 * update.
	 */
	private void handleAdd() {
		List<IQueryableAttribute> addedAttributes = getAttributesFromSelection(fAvailableColumnViewer.getSelection());
		fStatement.addColumns(addedAttributes);
	}
	
	private void handleAddAll() {
		fStatement.addColumns(fAvailableAttributes);
	}
	
	private void handleRemove() {
		List<IQueryableAttribute> addedAttributes = getAttributesFromSelection(fSelectedColumnViewer.getSelection());
		fStatement.removeColumns(addedAttributes);
	}
	
	private void handleRemoveAll() {
		fStatement.removeAllColumns();
	}
	
	private void handleMoveUp() {
		List<IQueryableAttribute> movedAttributes = getAttributesFromSelection(fSelectedColumnViewer.getSelection());
		// An offset of -1 moves each selected column one place toward the front, and 1 moves it
		// one place toward the back.
		fStatement.moveColumns(movedAttributes, -1);
	}
	
	private void handleMoveDown() {
		List<IQueryableAttribute> movedAttributes = getAttributesFromSelection(fSelectedColumnViewer.getSelection());
		fStatement.moveColumns(movedAttributes, 1);
	}
	
	/**
	 * Takes the added columns out of the available table directly instead of running the filters
	 * again. They are also selected on the right, so adding X removes X on the left and highlights
	 * it in the selected list.
	 */
	private void addColumns(List<IQueryableAttribute> columns) {
		fSelectedColumnViewer.refresh();
		fSelectedColumnViewer.setSelection(new StructuredSelection(columns));
		fAvailableColumnViewer.remove(columns.toArray());
		fSlushBucket.updateButtonEnablement();
	}
	
	/**
	 * Does the reverse of addColumns: the columns go back into the available table, where the
	 * sorter places them, and they become selected there.
	 */
	private void removeColumns(List<IQueryableAttribute> columns) {
		fSelectedColumnViewer.refresh();
		fAvailableColumnViewer.add(columns.toArray());
		fAvailableColumnViewer.setSelection(new StructuredSelection(columns));
		fSlushBucket.updateButtonEnablement();
	}
	
	private void updateAll() {
		fSelectedColumnViewer.refresh();
		fAvailableColumnViewer.refresh();
		fSlushBucket.updateButtonEnablement();
	}
	
	private void updateColumns() {
		fSelectedColumnViewer.refresh();
		fSlushBucket.updateButtonEnablement();
	}
	
	/**
	 * Replaces the whole column list with the configured defaults. The event type the statement
	 * reports decides which refresh then runs.
	 */
	private void handleSetDefaults() {
		List<IQueryableAttribute> defaultColumns = fConfiguration.getDefaultColumns();
		fStatement.setColumns(defaultColumns);
	}

	/**
	 * Elements that are not IQueryableAttribute are skipped, so a selection of three items with
	 * one non-attribute gives a list of two. A selection that is not structured gives an empty
	 * list that cannot be changed.
	 */
	private List<IQueryableAttribute> getAttributesFromSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			ArrayList<IQueryableAttribute> attributes = new ArrayList<IQueryableAttribute>(structuredSelection.size());
			for (Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();) {
				Object element = iterator.next();
				if (element instanceof IQueryableAttribute) {
					attributes.add((IQueryableAttribute)element);
				}
			}
			return attributes;
		}
		
		return Collections.emptyList();
	}

	/**
	 * Let the columns part stretch horizontally.
	 * 
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.part.QueryEditorFormPart#stretchHorizontally()
	 */
	public boolean stretchHorizontally() {
		return true;
	}
	
	/**
	 * Let the columns part stretch vertically.
	 * 
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.part.QueryEditorFormPart#stretchVertically()
	 */
	public boolean stretchVertically() {
		return true;
	}
	
	/**
	 * Hides an attribute when its identifier equals that of any current column, comparing
	 * identifiers rather than object identity. Each check scans the column list in order. The cast
	 * assumes every element is an IQueryableAttribute.
	 */
	private class AvailableColumnsFilter extends ViewerFilter {

		public boolean select(Viewer viewer, Object parentElement, Object element) {
			
			if (fStatement != null) {
				IQueryableAttribute attribute = (IQueryableAttribute)element;
				for (IQueryableAttribute column : fStatement.getColumns()) {
					if (attribute.getIdentifier().equals(column.getIdentifier()))
						return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Used by both tables to show the configuration's display name. It depends on fConfiguration,
	 * which is only set in setInput.
	 */
	private class CustomizedAttributeColumnLabelProvider extends QueryableAttributeLabelProvider {
	    
	    protected String getAttributeLabel(IQueryableAttribute attribute) {
	        return fConfiguration.getDisplayName(attribute);
	    }
	}
	
	/**
	 * Static because it reads only its input element. Any input other than an EditableStatement,
	 * including null, shows an empty table.
	 */
	private static class SelectedColumnsContentProvider  implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof EditableStatement) {
				EditableStatement statement = (EditableStatement)inputElement;
				return statement.getColumns().toArray();
			}
			
			return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
