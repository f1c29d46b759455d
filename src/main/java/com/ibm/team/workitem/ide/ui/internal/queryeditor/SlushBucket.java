/*
 * Builds a two-list chooser: an "available" table and a "selected" table, with arrow buttons
 * between them, a defaults button, and move up/down buttons beside the selected table. The class
 * never moves table items itself. Callers fill the tables through getAvailableTable and
 * getSelectedTable, and register one SelectionListener on all buttons through addSelectionListener
 * to do the moving. The class only keeps the buttons' enabled state in step with each table's
 * selection and item count, and keeps the selected table's column widths proportional when it
 * resizes. After changing items in code, callers call updateButtonEnablement, because only user
 * selection in a table triggers the automatic update.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IFormColors;

public class SlushBucket {
    private final Table fAvailableTable;
    private final Table fSelectedTable;
    private final Button fAddButton;
    private final Button fRemoveButton;
    private final Button fAddAllButton;
    private final Button fRemoveAllButton;
    private final Button fUpButton;
    private final Button fDownButton;
    private final Button fDefaultsButton;

    /**
     * Widgets are created in the order they fill the four-column grid. The two labels each span
     * two columns and form the first row. The available table's border, the arrow-button column,
     * the selected table's border and the up/down column form the second row.
     */
    SlushBucket(Composite parent, QueryEditorToolkit toolkit, String availableText, String selectedText) {

        // The parent's own layout is replaced here, so the parent should hold nothing but this
        // chooser; margins are zero horizontally and 5 pixels vertically.
        GridLayoutFactory.fillDefaults().margins(0, 5).numColumns(4).applyTo(parent);
        Label availableLabel = toolkit.createLabel(parent, availableText);
        Label selectedLabel = toolkit.createLabel(parent, selectedText);
        Composite availableBorder = toolkit.createBorder(parent);
        Table availableColumnTable = toolkit.createTable(availableBorder, SWT.MULTI | SWT.FULL_SELECTION);
        addAccessibleLabel(availableColumnTable, availableText);
        Composite buttonComposite = toolkit.createComposite(parent);
        // Created first in the arrow column, so the defaults button sits above the ">" button.
        Button defaultsButton = createButton(toolkit, buttonComposite, Messages.SlushBucket_SET_DEFAULTS,
            SWT.CENTER);
        Button addButton = createButton(toolkit, buttonComposite, ">", SWT.CENTER); //$NON-NLS-1$
        Button removeButton = createButton(toolkit, buttonComposite, "<", SWT.CENTER); //$NON-NLS-1$
        Button addAllButton = createButton(toolkit, buttonComposite, ">>", SWT.CENTER); //$NON-NLS-1$
        Button removeAllButton = createButton(toolkit, buttonComposite, "<<", SWT.CENTER); //$NON-NLS-1$
        Composite selectedBorder = toolkit.createBorder(parent);
        Table selectedColumnTable = toolkit.createTable(selectedBorder, SWT.MULTI | SWT.FULL_SELECTION);
        addAccessibleLabel(selectedColumnTable, selectedText);

        Composite upDownComposite = toolkit.createComposite(parent);
        Button moveUpButton = createButton(toolkit, upDownComposite, Messages.QueryEditorToolkit_SLUSHBUCKET_MOVE_UP,
            SWT.CENTER);
        Button moveDownButton = createButton(toolkit, upDownComposite,
            Messages.QueryEditorToolkit_SLUSHBUCKET_MOVE_DOWN, SWT.CENTER);

        availableLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        selectedLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
        // The arrow buttons show only symbols, so the readable text goes into both the tooltip and
        // the accessible name.
        setToolTipTextAndAccessibleLabel(addButton, Messages.QueryEditorToolkit_SLUSHBUCKET_ADD);
        setToolTipTextAndAccessibleLabel(removeButton, Messages.QueryEditorToolkit_SLUSHBUCKET_REMOVE);
        setToolTipTextAndAccessibleLabel(addAllButton, Messages.QueryEditorToolkit_SLUSHBUCKET_ADD_ALL);
        setToolTipTextAndAccessibleLabel(removeAllButton, Messages.QueryEditorToolkit_SLUSHBUCKET_REMOVE_ALL);
        setToolTipTextAndAccessibleLabel(moveUpButton, Messages.QueryEditorToolkit_SLUSHBUCKET_MOVE_UP_TOOLTIP);
        setToolTipTextAndAccessibleLabel(moveDownButton, Messages.QueryEditorToolkit_SLUSHBUCKET_MOVE_DOWN_TOOLTIP);

        // layout slush bucket
        FillLayout buttonLayout = new FillLayout(SWT.VERTICAL);
        buttonLayout.spacing = 5;
        buttonLayout.marginWidth = 10;
        buttonComposite.setLayout(buttonLayout);

        FillLayout upDownLayout = new FillLayout(SWT.VERTICAL);
        upDownLayout.spacing = 5;
        upDownLayout.marginWidth = 10;
        upDownComposite.setLayout(upDownLayout);
        // The up/down column is pinned top-left instead of stretching to the height of the tables.
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(upDownComposite);

        GridDataFactory.swtDefaults().span(2, 1).applyTo(availableLabel);
        GridDataFactory.swtDefaults().span(2, 1).applyTo(selectedLabel);
        // The height hint is ten rows of the available table, for example 18-pixel items give 180
        // pixels. Both borders get the same hint and both grab extra space, so the two tables stay
        // the same height.
        int viewerHeight = availableColumnTable.getItemHeight() * 10;
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, viewerHeight).applyTo(
            availableBorder);
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, viewerHeight).applyTo(
            selectedBorder);

        fAvailableTable = availableColumnTable;
        fSelectedTable = selectedColumnTable;
        fAddButton = addButton;
        fRemoveButton = removeButton;
        fAddAllButton = addAllButton;
        fRemoveAllButton = removeAllButton;
        fUpButton = moveUpButton;
        fDownButton = moveDownButton;
        fDefaultsButton = defaultsButton;

        // Runs after every field is assigned, because the listeners read the tables and buttons
        // through the fields.
        installListeners();
    }

    private void setToolTipTextAndAccessibleLabel(Button button, String label) {
        button.setToolTipText(label);
        addAccessibleLabel(button, label);
    }

    /**
     * The button takes the parent's background so it blends into the form-colored composite.
     */
    private Button createButton(QueryEditorToolkit toolkit, Composite parent, String text, int style) {
        Button button = toolkit.createButton(parent, text, style);
        button.setBackground(parent.getBackground());
        return button;
    }

    /**
     * Recomputes the add, add-all, remove, remove-all, up and down buttons; the defaults button is
     * left unchanged.
     */
    public void updateButtonEnablement() {
        updateAvailableButtons();
        updateSelectionButtons();
    }

    /**
     * One listener gets clicks from all seven buttons, so it must tell them apart by the event's
     * widget, for example by comparing it with the getters below.
     */
    public void addSelectionListener(SelectionListener listener) {
        getAddButton().addSelectionListener(listener);
        getAddAllButton().addSelectionListener(listener);
        getRemoveButton().addSelectionListener(listener);
        getRemoveAllButton().addSelectionListener(listener);
        getUpButton().addSelectionListener(listener);
        getDownButton().addSelectionListener(listener);
        getDefaultsButton().addSelectionListener(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        getAddButton().removeSelectionListener(listener);
        getAddAllButton().removeSelectionListener(listener);
        getRemoveButton().removeSelectionListener(listener);
        getRemoveAllButton().removeSelectionListener(listener);
        getUpButton().removeSelectionListener(listener);
        getDownButton().removeSelectionListener(listener);
        getDefaultsButton().removeSelectionListener(listener);
    }

    /**
     * A selection or default selection in the available table refreshes the add buttons. A
     * selection or default selection in the selected table refreshes remove, remove-all and
     * up/down. A resize of the selected table rescales its columns.
     */
    private void installListeners() {
        fAvailableTable.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                updateAvailableButtons();
            }

            public void widgetSelected(SelectionEvent e) {
                updateAvailableButtons();
            }
        });
        fSelectedTable.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                updateSelectionButtons();
            }

            public void widgetSelected(SelectionEvent e) {
                updateSelectionButtons();
            }
        });
        fSelectedTable.addControlListener(new ControlAdapter() {

            public void controlResized(ControlEvent e) {
                adaptColumns(e);
            }
        });

    }

    /**
     * Scales every column by the same factor so the columns together fill the client width. For
     * example, columns of 100 and 50 (total 150) in a 300-pixel table become 200 and 100.
     */
    private void adaptColumns(ControlEvent e) {
        Table table = (Table) e.widget;
        TableColumn[] columns = table.getColumns();
        int tableWidth = table.getClientArea().width;
        // Before the first layout the client width is 0, and scaling then would shrink every
        // column to zero.
        if (tableWidth == 0) {
            // table is not initialized yet
            return;
        }

        // calculate current sum of column widths
        int totalColumnWidth = 0;
        for (TableColumn column : columns) {
            totalColumnWidth += column.getWidth();
        }
        // Also keeps the division below from dividing by zero when no column has a width yet.
        if (totalColumnWidth == 0) {
            // no columns widths set yet
            return;
        }

        // recalculate each of the column widths
        for (TableColumn column : columns) {
            int actWidth = column.getWidth();
            // Multiplying before dividing keeps the ratio under integer division: 100 * 301 / 150
            // gives 200, whereas 100 / 150 * 301 would give 0.
            column.setWidth(actWidth * tableWidth / totalColumnWidth);
        }
    }

    private void updateAvailableButtons() {
        // Add needs at least one selected row; add-all needs at least one row.
        fAddButton.setEnabled(fAvailableTable.getSelectionCount() > 0);
        fAddAllButton.setEnabled(fAvailableTable.getItemCount() > 0);
    }

    /**
     * Up is enabled when the topmost selected row is not row 0, and down when the bottommost is
     * not the last row. For example, selection {2, 5} in 6 rows enables up but disables down.
     */
    private void updateSelectionButtons() {
        int[] selectionIndices = fSelectedTable.getSelectionIndices();
        int itemCount = fSelectedTable.getItemCount();
        fRemoveButton.setEnabled(selectionIndices.length > 0);
        fRemoveAllButton.setEnabled(itemCount > 0);
        fUpButton.setEnabled(getMinIndex(selectionIndices) > 0);
        fDownButton.setEnabled(getMaxIndex(selectionIndices) < itemCount - 1);
    }

    /**
     * With an empty selection this returns Integer.MAX_VALUE, which is never below itemCount - 1,
     * so down stays disabled.
     */
    private int getMaxIndex(int[] selectionIndices) {
        int result = (selectionIndices.length > 0) ? -1 : Integer.MAX_VALUE;
        for (int index : selectionIndices) {
            if (index > result) {
                result = index;
            }
        }
        return result;
    }

    /**
     * With an empty selection this returns -1, which is not above 0, so up stays disabled.
     */
    private int getMinIndex(int[] selectionIndices) {
        int result = (selectionIndices.length > 0) ? Integer.MAX_VALUE : -1;
        for (int index : selectionIndices) {
            if (index < result) {
                result = index;
            }
        }
        return result;
    }

    public Table getAvailableTable() {
        return fAvailableTable;
    }

    public Table getSelectedTable() {
        return fSelectedTable;
    }

    public Button getAddButton() {
        return fAddButton;
    }

    public Button getRemoveButton() {
        return fRemoveButton;
    }

    public Button getAddAllButton() {
        return fAddAllButton;
    }

    public Button getRemoveAllButton() {
        return fRemoveAllButton;
    }

    public Button getUpButton() {
        return fUpButton;
    }

    public Button getDownButton() {
        return fDownButton;
    }

    public Button getDefaultsButton() {
        return fDefaultsButton;
    }

    /**
     * Screen readers ask for the control's name through this listener, which answers with the
     * captured string on every request.
     */
    private void addAccessibleLabel(Control control, final String name) {
        control.getAccessible().addAccessibleListener(new AccessibleAdapter() {

            public void getName(AccessibleEvent e) {
                e.result = name;
            }
        });
    }
}
