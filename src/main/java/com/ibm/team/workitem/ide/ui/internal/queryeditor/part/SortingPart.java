/*
 * Edits the sort order of a query's editable statement through a two-list picker. The left table
 * lists sortable column attributes from the editor configuration that are not yet sorted on. The
 * right table lists the statement's sort columns, with an editable direction cell. Button and
 * double-click handlers only change the statement; viewer changes happen in update, which reacts
 * to the working copy's statement change events. createContent must run before setInput, because
 * setInput feeds the viewers it builds, and fStatement, fConfiguration and fAvailableAttributes
 * stay null until setInput runs.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.StatementChangeEvent;
import com.ibm.team.workitem.common.internal.expression.EditableSortColumn;
import com.ibm.team.workitem.common.internal.expression.EditableSortColumn.Direction;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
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

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The sorting part controls the order by clause of a query expression
 */
public class SortingPart extends QueryEditorFormPart {

    public static final String PART_ID = "com.ibm.team.query.part.sorting"; //$NON-NLS-1$

    /**
     * Returned by getHandledAttributes as the single property this part handles.
     */
    private static final String[] HANDLED_ATTRIBUTES = { IQueryDescriptor.EXPRESSION_PROPERTY };
    /**
     * Index 0 is ascending and index 1 descending; the direction label provider, the combo box
     * items and the 0/1 values of SortCriteriaEditingSupport all rely on this order.
     */
    private static final String[] SORT_DIRECTION_LITERALS = { Messages.SortingPart_DIRECTION_ASC, Messages.SortingPart_DIRECTION_DESC };

    /**
     * One listener is registered on all slush bucket buttons. It tells them apart by comparing the
     * event widget with each button by identity, and ignores a widget that matches none.
     */
    private SelectionAdapter fButtonDispatcher = new SelectionAdapter() {
        @Override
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
     * Double-clicking an available attribute adds it as a sort column, and double-clicking a sort
     * column removes it, so the two lists act like the Add and Remove buttons.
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
     * Statement whose sort columns this part edits; it is also the input of the selected column
     * viewer and is read by AvailableColumnsFilter.
     */
    private EditableStatement fStatement;
    /**
     * Sortable column attributes computed in setInput; this is the available viewer's input, from
     * which its filters hide entries, and the source list for Add All.
     */
    private List<IQueryableAttribute> fAvailableAttributes;

    private QueryEditorConfiguration fConfiguration;

    @Override
    protected String[] getHandledAttributes() {
        return HANDLED_ATTRIBUTES;
    }

    /**
     * Dispatches on the kind of statement change so each kind refreshes only what it affects.
     * Additions and removals move attributes between the lists one by one, clear and change
     * refresh both viewers, and a reorder refreshes only the sort column table. Events that do not
     * affect fStatement are ignored.
     */
    @Override
    protected void update(WorkingCopyChangeEvent event) {
        if (event.affects(fStatement)) {
            StatementChangeEvent statementChangeEvent = event.getStatementChangeEvent();
            switch (statementChangeEvent.getType()) {
            case SORT_COLUMNS_ADDED:
                addSortColumns(statementChangeEvent.getSortColumns());
                break;
            case SORT_COLUMNS_REMOVED:
                removeSortColumns(statementChangeEvent.getSortColumns());
                break;
            case SORT_COLUMNS_CLEARED:
            case SORT_COLUMNS_CHANGED:
                updateAll();
                break;
            case SORT_COLUMNS_CHANGED_ORDER:
                updateSortColumns();
                break;
            }
        }
    }

    /**
     * Both viewers must already exist, so createContent has to run first. The available list is
     * computed once here from the configuration's column attributes, keeping only the sortable
     * ones.
     */
    @Override
    public void setInput(Object input) {
        super.setInput(input);
        fConfiguration = getInput().getConfiguration();
        fStatement = getInput().getWorkingCopy().getEditableStatement();
        fAvailableAttributes = getAvailableAttributes(fConfiguration.getColumnAttributes());
        fAvailableColumnViewer.setInput(fAvailableAttributes);
        fSelectedColumnViewer.setInput(fStatement);
        fSlushBucket.updateButtonEnablement();
    }

    @Override
    public void createContent(Composite parent) {
        // The site's toolkit must be a QueryEditorToolkit; any other toolkit fails this cast.
        QueryEditorToolkit toolkit = (QueryEditorToolkit)getSite().getToolkit();
		fSlushBucket = toolkit.createSlushBucket(parent, Messages.SortingPart_AVAILABLE_COLUMNS, Messages.SortingPart_SELECTED_COLUMNS);

		// Kept in a final local so the checkbox listener below can remove and re-add this same
		// instance.
		final ArchivedAttributesFilter archivedAttributesFilter = new ArchivedAttributesFilter();

		fAvailableColumnViewer = new TableViewer(fSlushBucket.getAvailableTable());
        fAvailableColumnViewer.setContentProvider(new QueryableAttributeContentProvider());
		fAvailableColumnViewer.setLabelProvider(new CustomizedAttributeSortingLabelProvider());
		// ViewerComparator orders rows by the text from the label provider, so available
		// attributes sort by their configured display names.
		fAvailableColumnViewer.setComparator(new ViewerComparator(StringComparator.createComparator()));
		// Hides attributes that already have a sort column, so a sorted attribute is not offered
		// again.
		fAvailableColumnViewer.addFilter(new AvailableColumnsFilter());
        fAvailableColumnViewer.addFilter(archivedAttributesFilter);

        // set up the selected column viewer
		Table selectedTable = fSlushBucket.getSelectedTable();
		selectedTable.setHeaderVisible(true);
		selectedTable.setLinesVisible(true);
		TableLayout selectedTableLayout = new TableLayout();
		selectedTable.setLayout(selectedTableLayout);

		TableColumn attributeColumn = new TableColumn(selectedTable, SWT.NONE);
		attributeColumn.setText(Messages.SortingPart_COLUMN);
		attributeColumn.setResizable(false);
		// Weights 60 and 40 split the table width between attribute name and direction; with
		// resizing turned off, the TableLayout keeps that split.
		selectedTableLayout.addColumnData(new ColumnWeightData(60));

		TableColumn sortingColumn = new TableColumn(selectedTable, SWT.NONE);
		sortingColumn.setText(Messages.SortingPart_DIRECTION);
		sortingColumn.setResizable(false);
		selectedTableLayout.addColumnData(new ColumnWeightData(40));

        // The direction column is index 1 in this table, which addSortColumns relies on when it
        // calls editElement(element, 1).
        fSelectedColumnViewer = new TableViewer(fSlushBucket.getSelectedTable());
        fSelectedColumnViewer.setContentProvider(new SelectedSortColumnContentProvider());
        TableViewerColumn attributeViewerColumn = new TableViewerColumn(fSelectedColumnViewer, attributeColumn);
        attributeViewerColumn.setLabelProvider(new CustomizedAttributeSortingCellLabelProvider());

        TableViewerColumn sortingViewerColumn = new TableViewerColumn(fSelectedColumnViewer, sortingColumn);
        // Only the direction column gets editing support; the attribute column is read-only.
        sortingViewerColumn.setEditingSupport(new SortCriteriaEditingSupport(fSelectedColumnViewer));
		sortingViewerColumn.setLabelProvider(new SortColumnDirectionLabelProvider());

        fSlushBucket.addSelectionListener(fButtonDispatcher);
        fAvailableColumnViewer.addDoubleClickListener(fDoubleClickDispatcher);
        fSelectedColumnViewer.addDoubleClickListener(fDoubleClickDispatcher);

        // Checking the box removes the filter and unchecking it adds the same filter back. The box
        // starts unchecked while the filter is installed, so the two agree at startup.
        final Button showArchivedButton = toolkit.createButton(parent, Messages.SortingPart_INCLUDE_ARCHIVED, SWT.CHECK);
        showArchivedButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            if (showArchivedButton.getSelection()) {
                fAvailableColumnViewer.removeFilter(archivedAttributesFilter);
            } else {
                fAvailableColumnViewer.addFilter(archivedAttributesFilter);
            }
        }
    });
    }

    /**
     * Each selected attribute becomes a new ascending sort column, in selection order. The viewers
     * change only when the statement reports the addition; an empty selection passes an empty
     * list.
     */
    private void handleAdd() {
        List<IQueryableAttribute> addedAttributes = getAttributesFromSelection(fAvailableColumnViewer.getSelection());

        List<EditableSortColumn> sortColumns = new ArrayList<EditableSortColumn>(addedAttributes.size());
        for (IQueryableAttribute added : addedAttributes) {
            sortColumns.add(new EditableSortColumn(added, Direction.ASCENDING));
        }

        fStatement.addSortColumns(sortColumns);
    }

    /**
     * Builds an ascending sort column for every attribute in fAvailableAttributes, the full
     * sortable list from setInput, not only the rows the viewer currently shows.
     */
    private void handleAddAll() {
        List<EditableSortColumn> sortColumns = new ArrayList<EditableSortColumn>(fAvailableAttributes.size());
        for (IQueryableAttribute available : fAvailableAttributes) {
            sortColumns.add(new EditableSortColumn(available, Direction.ASCENDING));
        }
        fStatement.addSortColumns(sortColumns);
    }

	/**
	 * Rows that are not EditableSortColumn are skipped by getSortColumnsFromSelection before
	 * removal.
	 */
	private void handleRemove() {
        List<EditableSortColumn> addedAttributes = getSortColumnsFromSelection(fSelectedColumnViewer.getSelection());
        fStatement.removeSortColumns(addedAttributes);
    }

	private void handleRemoveAll() {
        fStatement.removeAllSortColumns();
    }

    /**
     * Offset -1 shifts the selected sort columns one place toward the front of the order;
     * handleMoveDown passes +1.
     */
    private void handleMoveUp() {
        List<EditableSortColumn> movedSortColumns = getSortColumnsFromSelection(fSelectedColumnViewer.getSelection());
        fStatement.moveSortColumns(movedSortColumns, -1);
    }

	private void handleMoveDown() {
        List<EditableSortColumn> movedSortColumns = getSortColumnsFromSelection(fSelectedColumnViewer.getSelection());
        fStatement.moveSortColumns(movedSortColumns, 1);
    }

	/**
	 * Runs after the statement reports added columns. The refresh shows them, they become the
	 * selection, and the first one opens its direction editor at column 1 so its ascending default
	 * can be changed at once. Their attributes are then removed from the available viewer directly
	 * instead of refreshing it. For example, adding two attributes selects both rows, opens the
	 * first one's direction combo and drops both from the left list.
	 */
	private void addSortColumns(List<EditableSortColumn> sortColumns) {
        fSelectedColumnViewer.refresh();
        fSelectedColumnViewer.setSelection(new StructuredSelection(sortColumns));
        if (sortColumns.size() > 0) {
            // edit the first added column if present
            fSelectedColumnViewer.editElement(sortColumns.get(0), 1);
        }
        fAvailableColumnViewer.remove(getSortColumnAttributes(sortColumns).toArray());
        fSlushBucket.updateButtonEnablement();
    }

    /**
     * Mirror of addSortColumns: the removed columns' attributes are added back to the available
     * viewer and selected there, so a following Add puts them back. Their position in that viewer
     * comes from its comparator.
     */
    private void removeSortColumns(List<EditableSortColumn> sortColumns) {
        fSelectedColumnViewer.refresh();
        Object[] attributes = getSortColumnAttributes(sortColumns).toArray();
        fAvailableColumnViewer.add(attributes);
        fAvailableColumnViewer.setSelection(new StructuredSelection(attributes));
        fSlushBucket.updateButtonEnablement();
    }

	/**
	 * Used when the sort columns may have changed in any way; refreshing the available viewer
	 * re-runs AvailableColumnsFilter against the new sort columns.
	 */
	private void updateAll() {
	    fSelectedColumnViewer.refresh();
	    fAvailableColumnViewer.refresh();
        fSlushBucket.updateButtonEnablement();
    }

	/**
	 * Reordering does not change which attributes are sorted, so the available list is left alone.
	 */
	private void updateSortColumns() {
	    fSelectedColumnViewer.refresh();
        fSlushBucket.updateButtonEnablement();
    }

    /**
     * Replaces all sort columns with the configuration's default order in one call; the viewers
     * follow through update.
     */
    private void handleSetDefaults() {
		List<EditableSortColumn> defaultSortOrder = fConfiguration.getDefaultSortOrder();
		fStatement.setSortColumns(defaultSortOrder);
	}

    /**
     * Keeps only the attributes QueryUtils.isSortable accepts, in their original order; an empty
     * input gives an empty list.
     */
    private List<IQueryableAttribute> getAvailableAttributes(List<IQueryableAttribute> attributes) {
        ArrayList<IQueryableAttribute> available = new ArrayList<IQueryableAttribute>();
        for (IQueryableAttribute attribute : attributes) {
            if (QueryUtils.isSortable(attribute)) {
                available.add(attribute);
            }
        }
        return available;
    }

    /**
     * A non-structured selection gives an immutable empty list, and elements of other types are
     * skipped. Callers therefore get only sort columns and must not modify the result.
     */
    private List<EditableSortColumn> getSortColumnsFromSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            ArrayList<EditableSortColumn> sortColumns = new ArrayList<EditableSortColumn>(structuredSelection.size());
            for (Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();) {
                Object element = iterator.next();
                if (element instanceof EditableSortColumn) {
                    sortColumns.add((EditableSortColumn) element);
                }
            }
            return sortColumns;
        }
        return Collections.emptyList();
    }

    /**
     * Same pattern as getSortColumnsFromSelection, but keeps IQueryableAttribute elements from the
     * available table.
     */
    private List<IQueryableAttribute> getAttributesFromSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            ArrayList<IQueryableAttribute> attributes = new ArrayList<IQueryableAttribute>(structuredSelection.size());
            for (Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();) {
                Object element = iterator.next();
                if (element instanceof IQueryableAttribute) {
                    attributes.add((IQueryableAttribute) element);
                }
            }
            return attributes;
        }
        return Collections.emptyList();
    }

    /**
     * Maps each sort column to its attribute, keeping order and duplicates; used to move
     * attributes between the two lists.
     */
    private List<IQueryableAttribute> getSortColumnAttributes(List<EditableSortColumn> sortColumns) {
        ArrayList<IQueryableAttribute> attributes = new ArrayList<IQueryableAttribute>();
        for (EditableSortColumn column : sortColumns) {
            attributes.add(column.getAttribute());
        }
        return attributes;
    }

    /**
     * Shows the statement's sort columns in the order getSortColumns returns them. Any other
     * input, including null before setInput, gives no rows.
     */
    private static class SelectedSortColumnContentProvider implements IStructuredContentProvider {
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof EditableStatement) {
                EditableStatement statement = (EditableStatement) inputElement;
                return statement.getSortColumns().toArray();
            }
            return new Object[0];
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Any direction other than ASCENDING shows the descending literal. The cast relies on every
     * row being an EditableSortColumn, which SelectedSortColumnContentProvider ensures.
     */
    private static class SortColumnDirectionLabelProvider extends CellLabelProvider {
        public void update(ViewerCell cell) {
            EditableSortColumn column = (EditableSortColumn) cell.getElement();
            Direction direction = column.getDirection();
            cell.setText(direction == Direction.ASCENDING ? SORT_DIRECTION_LITERALS[0] : SORT_DIRECTION_LITERALS[1]);
        }
    }

    /**
     * Edits a sort column's direction with a read-only combo whose item indexes follow
     * SORT_DIRECTION_LITERALS. getValue turns the direction into 0 or 1, and setValue turns the
     * chosen index back. For example, picking the second item passes 1, which sets DESCENDING; any
     * index other than 0 does the same.
     */
    private static class SortCriteriaEditingSupport extends EditingSupport {

    	private TableViewer fTableViewer;
    	private CellEditor fCellEditor;

        public SortCriteriaEditingSupport(TableViewer viewer) {
            super(viewer);
            fTableViewer = viewer;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
        	// Created once on first use and shared by every row, since all rows offer the same two
        	// choices.
        	if (fCellEditor == null) {
        		fCellEditor = new ComboBoxCellEditor(fTableViewer.getTable(), SORT_DIRECTION_LITERALS, SWT.READ_ONLY);
        	}
            return fCellEditor;
        }

        @Override
        protected Object getValue(Object element) {
        	if (element instanceof EditableSortColumn) {
				EditableSortColumn column = (EditableSortColumn) element;
	            return column.getDirection() == Direction.ASCENDING ? 0 : 1;
			}
            // Elements that are not sort columns default to the ascending index.
            return 0;
        }

        @Override
        protected void setValue(Object element, Object value) {
            // Writes directly to the sort column; values that are not Integer are ignored.
            if (element instanceof EditableSortColumn && value instanceof Integer) {
                EditableSortColumn column = (EditableSortColumn) element;
                Integer index = (Integer) value;
                column.setDirection(index.intValue() == 0 ? Direction.ASCENDING : Direction.DESCENDING);
            }
        }
    }

    /**
     * Filters out already sorted columns from the available columns
     */
    private class AvailableColumnsFilter extends ViewerFilter {
        /**
         * Matches by attribute identifier, not object identity, so an attribute is hidden even
         * when the statement holds a different instance with the same identifier. Before setInput,
         * fStatement is null and every attribute passes. Each call scans all sort columns.
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (fStatement != null) {
                IQueryableAttribute attribute = (IQueryableAttribute) element;
                for (EditableSortColumn column : fStatement.getSortColumns()) {
                    if (attribute.getIdentifier().equals(column.getAttribute().getIdentifier())) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public boolean stretchHorizontally() {
        return true;
    }

    @Override
    public boolean stretchVertically() {
        return true;
    }

    /**
     * Both tables label attributes with the configuration's display name, which is also the text
     * the available viewer's comparator sorts by.
     */
    private class CustomizedAttributeSortingLabelProvider extends QueryableAttributeLabelProvider {
        @Override
        protected String getAttributeLabel(IQueryableAttribute attribute) {
        	return fConfiguration.getDisplayName(attribute);
        }
    }

    /**
     * Adapts the attribute label provider to a table column and owns it: dispose releases the
     * wrapped provider before its own resources.
     */
    private class CustomizedAttributeSortingCellLabelProvider extends CellLabelProvider {

    	private CustomizedAttributeSortingLabelProvider fLabelProvider;

		private CustomizedAttributeSortingCellLabelProvider() {
    		fLabelProvider = new CustomizedAttributeSortingLabelProvider();
    	}

		public void update(ViewerCell cell) {
			fLabelProvider.updateCell(cell);
		}

		@Override
		public void dispose() {
			fLabelProvider.dispose();
			super.dispose();
		}
    }
}
