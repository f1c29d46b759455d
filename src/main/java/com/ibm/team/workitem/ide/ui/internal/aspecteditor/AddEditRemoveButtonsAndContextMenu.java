/*
 * Builds an Add/Edit/Remove button bar beside or below a table viewer, plus a matching right-click
 * menu, and forwards each button press, menu action and qualifying double-click to an
 * AddEditRemoveUi callback. createButtonsAndMenu must run before overrideButtonLabels or
 * updateButtonEnablement, because those methods dereference the buttons it creates. Three flags
 * hold the caller's permission for each action. The table's selection listener and the menu
 * builder combine those flags with the current selection, so both must allow Edit or Remove before
 * it is usable.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AddEditRemoveButtonsAndContextMenu {
	
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private AddEditRemoveUi addEditRemoveUi;
	private final boolean fBelowTable;
	private final boolean fShowEdit;
	
	/**
	 * Caller permissions, kept apart from widget state so that selection changes and the context
	 * menu can still respect them; all three start true.
	 */
	private boolean addEnabled = true;
	private boolean editEnabled = true;
	private boolean removeEnabled = true;
	
	public AddEditRemoveButtonsAndContextMenu(AddEditRemoveUi addEditRemoveUi){
		this(addEditRemoveUi, false, true);
	}

	public AddEditRemoveButtonsAndContextMenu(AddEditRemoveUi addEditRemoveUi, boolean belowTable, boolean showEdit) {
		this.addEditRemoveUi = addEditRemoveUi;
		fBelowTable = belowTable;
		fShowEdit = showEdit;
	}
	
	/**
	 * Widgets are touched only once the add button exists and is not disposed, and the table
	 * control is enabled or disabled together with it. The flag is always recorded, so a context
	 * menu shown later still honours it.
	 */
	public void updateAddButtonAndTableEnablement(final TableViewer tableViewer, boolean enable) {
		if (addButton != null && !addButton.isDisposed()) {
			addButton.setEnabled(enable);
			tableViewer.getControl().setEnabled(enable);
		}
		addEnabled = enable;
	}

	public void createButtonsAndMenu(TeamFormPart teamFormPart, Composite composite, final TableViewer tableViewer) {
		createButtons(teamFormPart, composite, tableViewer);
		createContextMenu(tableViewer);
	}
	
	/**
	 * A null or empty label keeps the default text, and the edit label is ignored when the edit
	 * button was never created.
	 */
	public void overrideButtonLabels(String addButtonLabel, String editButtonLabel,String removeButtonLabel) {
		if (addButtonLabel != null && addButtonLabel.length() != 0) {
			addButton.setText(addButtonLabel);
		}
		if (fShowEdit && editButtonLabel != null && editButtonLabel.length() != 0) {
			editButton.setText(editButtonLabel);
		}
		if (removeButtonLabel != null && removeButtonLabel.length() != 0) {
			removeButton.setText(removeButtonLabel);
		}
	}

	/**
	 * Sets the widgets directly without consulting the current selection. The next selection
	 * change recomputes Edit and Remove from both the selection and these flags.
	 */
	public void updateButtonEnablement(boolean addButtonEnabled, boolean editButtonEnabled, boolean removeButtonEnabled) {
		addEnabled = addButtonEnabled;
		editEnabled = editButtonEnabled;
		removeEnabled = removeButtonEnabled;
		addButton.setEnabled(addButtonEnabled);
		if (fShowEdit) editButton.setEnabled(editButtonEnabled);
		removeButton.setEnabled(removeButtonEnabled);
	}

	private void createButtons(TeamFormPart teamFormPart, Composite parent, final TableViewer tableViewer) {
		Composite buttonBar = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
		buttonBar.setLayoutData(gridData);
		// Below the table, the buttons sit in one row of three equal-width columns; beside it,
		// they stack in a single column.
		GridLayoutFactory.fillDefaults().numColumns(fBelowTable ? 3 : 1).equalWidth(true).margins(0, 5).applyTo(buttonBar);
		
		// A top margin equal to the table header height makes the first button line up with the
		// first row rather than the header.
		if (!fBelowTable){
			((GridLayout)buttonBar.getLayout()).marginTop = tableViewer.getTable().getHeaderHeight();
		}
		
		FormToolkit toolkit = teamFormPart.getSite().getToolkit();
		// Add starts enabled, while Edit and Remove start disabled until a selection event enables
		// them.
		addButton = createButton(buttonBar, Messages.ButtonAndContextMenu_ADD, toolkit, true);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addEditRemoveUi.addEvent();
			}
		});
		
		if (fShowEdit){
			editButton = createButton(buttonBar, Messages.ButtonAndContextMenu_EDIT, toolkit, false);
			editButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addEditRemoveUi.editEvent();
				}
			});
		}
		
		removeButton = createButton(buttonBar, Messages.ButtonAndContextMenu_REMOVE, toolkit, false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addEditRemoveUi.removeEvent();
			}
		});
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				// Remove needs a selection and the caller's permission; edit needs exactly one
				// selected row and the caller's permission.
				removeButton.setEnabled(!selection.isEmpty() && removeEnabled);
				if (fShowEdit) editButton.setEnabled(selection.size() == 1 && editEnabled);
			}
		});
		
		if (fShowEdit){
			// A double-click edits only when exactly one row is selected, the same rule the edit
			// button follows.
			tableViewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					if (selection.size() == 1){
						addEditRemoveUi.editEvent();
					}
				}
			});
		}
	}

	private void createContextMenu(final TableViewer tableViewer) {
		final MenuManager contextMenuMgr = new MenuManager("#PopupMenu");
		// Items are cleared before each showing and rebuilt in menuAboutToShow, so the menu
		// reflects the selection and flags at that moment.
		contextMenuMgr.setRemoveAllWhenShown(true);
		contextMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				Action add = new Action(Messages.ButtonAndContextMenu_ADD) {
					@Override
					public void run() {
						addEditRemoveUi.addEvent();
					}
				};
				add.setEnabled(addEnabled);
				contextMenuMgr.add(add);
				// Edit is added only for a single selected row and Remove only for a non-empty
				// selection. Add is always present, shown greyed out when addEnabled is false.
				if (fShowEdit && selection.size() == 1){
					Action edit = new Action(Messages.ButtonAndContextMenu_EDIT){
						@Override
						public void run() {
							addEditRemoveUi.editEvent();
						}
					};
					edit.setEnabled(editEnabled);
					contextMenuMgr.add(edit);
				}
				if (!selection.isEmpty()){
					Action remove = new Action(Messages.ButtonAndContextMenu_REMOVE){
						@Override
						public void run() {
							addEditRemoveUi.removeEvent();
						}
					};
					remove.setEnabled(removeEnabled);
					contextMenuMgr.add(remove);
				}
			}
		});
		// The menu is created on the viewer's control and attached to its table, so a right-click
		// anywhere in the table opens it.
		tableViewer.getTable().setMenu(contextMenuMgr.createContextMenu(tableViewer.getControl()));
	}
	
	
	private Button createButton(Composite buttonBar, String Label, FormToolkit toolkit, boolean enabled) {
		Button button = toolkit.createButton(buttonBar, Label, SWT.FLAT);
		GridData buttonGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// A 50-pixel minimum width keeps buttons with short labels from shrinking below a usable
		// size.
		buttonGridData.minimumWidth = 50;
		button.setLayoutData(buttonGridData);
		button.setEnabled(enabled);
		return button;
	}
}
