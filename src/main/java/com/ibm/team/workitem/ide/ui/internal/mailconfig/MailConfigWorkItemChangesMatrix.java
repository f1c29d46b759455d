/*
 * Lays out a grid of checkboxes, one for each pairing of a work item relationship (a column) with
 * a work item change (a row), to pick which changes are mailed. Two maps keyed by the filter for
 * each pairing hold the widgets and a boolean model. The checkboxes and the select all, deselect
 * all and restore defaults buttons update the model and fire SWT.Selection on this composite.
 * loadFrom fills the model from a memento and refreshes the widgets later in a job, and saveTo
 * writes only the checked pairings.
 */
package com.ibm.team.workitem.ide.ui.internal.mailconfig;

import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.mailconfig.MailConfigurationDefaults;
import com.ibm.team.workitem.common.internal.mailconfig.WorkItemChange;
import com.ibm.team.workitem.common.internal.mailconfig.WorkItemNotificationFilter;
import com.ibm.team.workitem.common.internal.mailconfig.WorkItemRelationship;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

/**
 * Composite comprising of a matrix of check boxes representing work item changes which can cause a change to be
 * mailed to a user
 * 
 */
public class MailConfigWorkItemChangesMatrix extends Composite {
	
	/**
	 * One checkbox per relationship and change pair, filled by createControl and used to push
	 * model values back to the widgets.
	 */
	private Map<WorkItemNotificationFilter, Button> fMapFilterToButton = new HashMap<WorkItemNotificationFilter, Button>();
	/**
	 * Model of checked pairs; an absent key counts as unchecked in both updateButtons and saveTo.
	 */
	private Map<WorkItemNotificationFilter, Boolean> fMapFilterToValue = new HashMap<WorkItemNotificationFilter, Boolean>();
	private LocalResourceManager fResources;

	public MailConfigWorkItemChangesMatrix(Composite parent, int style) {
		super(parent, style);
		// Owned by parent, so the header images created below are released when parent is
		// disposed.
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
		createControl();
	}

	private void createControl() {
		WorkItemRelationship[] rels = WorkItemRelationship.values();
		WorkItemChange[] changes = WorkItemChange.values();
		// One column per relationship plus a last column for change names; say 3 relationships and
		// 5 changes give 4 columns, 6 rows (a header row plus one per change) and 15 checkboxes.
		GridLayout layout = new GridLayout(rels.length + 1, false);
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 10;
		internalSetLayout(layout);
		// GridLayout places children in creation order, so exactly one widget must be created per
		// cell; skipping a cell would shift every later widget.
		for (int ri = 0; ri < changes.length + 1; ri++) {
			for (int ci = 0; ci < rels.length + 1; ci++) {
				if (ri == 0 && ci < rels.length) {
					final WorkItemRelationship rel = rels[ci];
					Composite labelcontainer = new Composite(this, SWT.NONE);
					labelcontainer.setLayout(new GridLayout(2, false));
					((GridLayout) labelcontainer.getLayout()).marginWidth = 0;
					((GridLayout) labelcontainer.getLayout()).marginHeight = 0;
					GridData data = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
					labelcontainer.setLayoutData(data);
					Label imagelabel = new Label(labelcontainer, SWT.NONE);
					imagelabel.setImage(fResources.createImage(FeedUIPlugin.getSubjectRelationShipImageDescriptor(rel.getId())));
					Label connectorlabel = new Label(labelcontainer, SWT.NONE);
					connectorlabel.setText(rel.getName());
					data = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
					connectorlabel.setLayoutData(data);

				} else if (ri != 0 && ci == rels.length) {
					// The last column of each body row holds the change name; ri - 1 skips the
					// header row.
					WorkItemChange change = changes[ri - 1];
					Label label = new Label(this, SWT.NONE);
					label.setText(change.getName());
				} else if (ri == 0) {
					// empty label
					new Label(this, SWT.NONE);
				} else {
					// Every other body cell is a checkbox for its pair, with its initial state
					// taken from MailConfigurationDefaults.
					final WorkItemNotificationFilter filter = WorkItemNotificationFilter.createFrom(rels[ci], changes[ri - 1]);
					boolean defaultEnabled = getDefault(filter);

					final Button check = new Button(this, SWT.CHECK);
					// The checkbox has no text, so this bound string is both its accessible name
					// and its tooltip.
					final String accName = NLS.bind(Messages.MailConfigWorkItemChangesMatrix_RELATION_CHANGE_TOOLTIP, filter.getRelationship().getName(), filter.getChange().getName());
					check.getAccessible().addAccessibleListener(new AccessibleAdapter() {
						public void getName(AccessibleEvent e) {
							e.result = accName;
						}
					});

					GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
					check.setLayoutData(data);
					check.setSelection(defaultEnabled);
					check.setToolTipText(accName);
					// Seeds the model so it matches the widget even if loadFrom never runs.
					fMapFilterToValue.put(filter, defaultEnabled);
					check.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							notifyListeners(SWT.Selection, new Event());
							fMapFilterToValue.put(filter, check.getSelection());
						}
					});
					fMapFilterToButton.put(filter, check);
				}
			}
		}
		// Spans all rels.length + 1 columns and has three columns for its three buttons.
		Composite buttonContainer = new Composite(this, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(3, false));
		buttonContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, rels.length + 1, 1));
		Button selectAll = new Button(buttonContainer, SWT.PUSH);
		selectAll.setText(Messages.MailConfigWorkItemChangesMatrix_SELECT_ALL);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setSelection(true);
			}
		});
		Button deselectAll = new Button(buttonContainer, SWT.PUSH);
		deselectAll.setText(Messages.MailConfigWorkItemChangesMatrix_DESELECT_ALL);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setSelection(false);
			}
		});
		Button restoreDefaults = new Button(buttonContainer, SWT.PUSH);
		restoreDefaults.setText(Messages.MailConfigWorkItemChangesMatrix_RESTORE_DEFAULTS);
		restoreDefaults.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				restoreDefaults();
			}
		});
		// The GC is needed only for the font metrics behind the width hints and is disposed at
		// once because it holds a native resource.
		GC gc = new GC(this);
		FontMetrics fontMetrics = gc.getFontMetrics();
		setButtonLayoutData(selectAll, fontMetrics);
		setButtonLayoutData(deselectAll, fontMetrics);
		setButtonLayoutData(restoreDefaults, fontMetrics);
		gc.dispose();
	}

	private boolean getDefault(WorkItemNotificationFilter filter) {
		// True only if the change has a defaults entry listing this relationship; a change with no
		// entry defaults to unchecked.
		List<WorkItemRelationship> list = MailConfigurationDefaults.FILTERS.get(filter.getChange());
		if (list != null)
			return list.contains(filter.getRelationship());
		return false;
	}

	private void restoreDefaults() {
		// Clearing first leaves pairs outside the defaults with no entry, which updateButtons
		// treats as unchecked.
		fMapFilterToValue.clear();
		Set<Entry<WorkItemChange, List<WorkItemRelationship>>> entrySet = MailConfigurationDefaults.FILTERS.entrySet();
		for (Entry<WorkItemChange, List<WorkItemRelationship>> entry : entrySet) {
			List<WorkItemRelationship> relations = entry.getValue();
			for (WorkItemRelationship relation : relations) {
				fMapFilterToValue.put(WorkItemNotificationFilter.createFrom(relation, entry.getKey()), true);
			}
		}
		updateButtons();
		// Fired every time, even when nothing changed, unlike setSelection.
		notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Ensure each button has at least a default width
	 * 
	 * @param button
	 *            the button
	 * @param fontMetrics
	 *            font metrics for the button
	 */
	private void setButtonLayoutData(Button button, FontMetrics fontMetrics) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// 61 dialog units become (average char width * 61 + 2) / 4 pixels; with a 6 pixel average
		// that is 92, so a button preferring 70 gets 92 and a wider label keeps its own width.
		int widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);
		Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, buttonSize.x);
		button.setLayoutData(data);
	}

	private void setSelection(boolean selection) {
		// Only checkboxes that differ are changed, and one event fires if any did; select all with
		// every box already checked fires nothing.
		boolean modified = false;
		Set<Entry<WorkItemNotificationFilter, Button>> entrySet = fMapFilterToButton.entrySet();
		for (Entry<WorkItemNotificationFilter, Button> entry : entrySet) {
			if (selection != entry.getValue().getSelection()) {
				entry.getValue().setSelection(selection);
				fMapFilterToValue.put(entry.getKey(), selection);
				modified = true;
			}
		}
		if (modified)
			notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Override to ensure that child controls are enabled and disabled as one.
	 * </p>
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Walks all descendants, including the header and button containers, so each child widget
		// is also disabled, not only this composite.
		setEnabled(this, enabled);
	}

	private void setEnabled(Composite composite, boolean enabled) {
		for (Control c : composite.getChildren()) {
			c.setEnabled(enabled);
			if (c instanceof Composite) {
				setEnabled((Composite) c, enabled);
			}
		}
	}

	/**
	 * Ignored so callers cannot replace the GridLayout that the cell order and the children's
	 * GridData depend on.
	 */
	public void setLayout(Layout layout) {
		/* no-op */
	}

	private void internalSetLayout(Layout layout) {
		super.setLayout(layout);
	}

	void loadFrom(IMemento memento) {
		// Without a filter node, the current values are kept and nothing is refreshed.
		IMemento root = memento.getChild("filter"); //$NON-NLS-1$
		if (root != null) {
			WorkItemRelationship[] relations = WorkItemRelationship.values();
			WorkItemChange[] changes = WorkItemChange.values();
			for (WorkItemRelationship relation : relations) {
				IMemento rm = root.getChild(relation.name());
				for (WorkItemChange change : changes) {
					WorkItemNotificationFilter filter = WorkItemNotificationFilter.createFrom(relation, change);
					IMemento child = (rm != null) ? rm.getChild(change.name()) : null;
					// Every pair gets an entry, true only if a node named after the change sits
					// under the node named after the relationship; a missing relationship node
					// makes its whole column false.
					fMapFilterToValue.put(filter, child != null);
				}
			}
			// No Selection event is fired for a load.
			FoundationUIJob job = new FoundationUIJob("") { //$NON-NLS-1$
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					updateButtons();
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
	}

	void saveTo(IMemento memento) {
		// Writes filter, then one node per relationship with a checked pair, then an empty node
		// per checked change, named by enum constant names that loadFrom matches.
		IMemento root = memento.createChild("filter"); //$NON-NLS-1$
		Map<WorkItemRelationship, IMemento> map = new HashMap<WorkItemRelationship, IMemento>();
		Set<Entry<WorkItemNotificationFilter, Boolean>> entries = fMapFilterToValue.entrySet();
		for (Entry<WorkItemNotificationFilter, Boolean> entry : entries) {
			if (entry.getValue() != null && entry.getValue()) {
				WorkItemRelationship relation = entry.getKey().getRelationship();
				WorkItemChange change = entry.getKey().getChange();
				// Caches relationship nodes so several checked changes share one parent instead of
				// duplicates.
				IMemento rm = map.get(relation);
				if (rm == null) {
					rm = root.createChild(relation.name());
					map.put(relation, rm);
				}
				rm.createChild(change.name());
			}
		}
	}

	private void updateButtons() {
		Set<Entry<WorkItemNotificationFilter, Button>> entries = fMapFilterToButton.entrySet();
		for (Entry<WorkItemNotificationFilter, Button> entry : entries) {
			// A missing entry unchecks the button; disposed buttons are skipped because the job
			// may run after disposal.
			Boolean enabled = fMapFilterToValue.get(entry.getKey());
			Button button = entry.getValue();
			if (button != null && !button.isDisposed()) 
				button.setSelection(enabled != null && enabled);
		}
	}
}
