/*
 * Resizable status dialog that lists the subscribers of a list of work items in one table column,
 * each with how many of the items they are subscribed to. On create, a UIUpdaterJob resolves each
 * work item's subscriptions in the background into the shared SubscriptionInfoSet, then refreshes
 * the table on the UI thread. Add opens a contributor picker and resolves the picks in a second
 * job, while Remove, the Delete key and Assign to all edit the set directly. setLoading and
 * updateButtonState disable the buttons while a job runs and enable OK only once the set reports
 * changes. Callers read the edited set through getResult.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * A dialog to edit the subscriptions on one or more work items.
 */
public class SubscriptionEditorDialog extends StatusDialog {

	public static final List<String> TABLE_COLUMN_NAMES = Arrays.asList(
			Messages.SubscriptionEditorDialog_USERS_COLUMN_HEADER);

	/**
	 * The single-entry name list makes this index 0; the label provider compares column indexes
	 * against it.
	 */
	public static final int TABLE_COLUMN_INDEX_USER_TO = TABLE_COLUMN_NAMES.indexOf(Messages.SubscriptionEditorDialog_USERS_COLUMN_HEADER);

	private static final int DIALOG_MINIMAL_WIDTH = 300;
	private static final int DIALOG_MINIMAL_HEIGHT = 250;
	/**
	 * Matches the three side buttons; the table spans this many grid rows so the buttons stack
	 * beside it.
	 */
	private static final int DIALOG_BUTTON_COUNT = 3;
	/**
	 * Saved dialog bounds live in a dialog-settings section keyed by this class's canonical name.
	 */
	private static final String SETTINGS_ID = SubscriptionEditorDialog.class.getCanonicalName();

	private final ITeamRepository fTeamRepository;
	private final List<IWorkItemHandle> fWorkItems;
	/**
	 * Shared model: the load job fills it, button handlers change it, the table uses it as input
	 * and getResult returns it.
	 */
	private final SubscriptionInfoSet fSubscriptionInfo;

	private Button fAddButton;
	private Button fRemoveButton;
	private Button fAssignToAllButton;
	private TableViewer fTableViewer;
	/**
	 * True while a background job runs; updateButtonState then disables every side button and OK.
	 */
	private boolean fLoading;

	/**
	 * Creates a dialog to manage the subscriptions on a list of work items.
	 * 
	 * @param shell A shell to use for initializing this dialog.
	 * @param teamRepository A team repository to use for requesting contributor information.
	 * @param workItems The work items for which to edit the subscriptions.
	 */
	public SubscriptionEditorDialog(Shell shell, ITeamRepository teamRepository, List<IWorkItemHandle> workItems) {
		super(shell);
		fTeamRepository = teamRepository;
		fWorkItems = workItems;
		fSubscriptionInfo = new SubscriptionInfoSet();
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings dialogSettings = WorkItemIDEUIPlugin.getDefault().getDialogSettings();
		IDialogSettings settingsSection = dialogSettings.getSection(SETTINGS_ID);
		// An existing section is reused; otherwise one is created on first use so the size can be
		// persisted.
		if (settingsSection != null)
			return settingsSection;
		return dialogSettings.addNewSection(SETTINGS_ID);
	}

	@Override
	protected int getDialogBoundsStrategy() {
		// Only the dialog size is restored from the settings, not its location.
		return DIALOG_PERSISTSIZE;
	}

	@Override
	public void create() {
		// super.create builds the dialog area and button bar, so the table and OK button exist
		// before setLoading touches them.
		super.create();

		Shell shell = getShell();
		shell.setMinimumSize(DIALOG_MINIMAL_WIDTH, DIALOG_MINIMAL_HEIGHT);
		shell.setText(Messages.SubscriptionEditorDialog_TITLE);

		((Composite) getContents()).layout();

		// The buttons stay disabled and an info status shows until the job's UI half runs.
		setLoading(true);
		final UIUpdaterJob job = new UIUpdaterJob(Messages.SubscriptionEditorDialog_RESOLVING_SUBSCRIBERS_OPERATION) {

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				IAuditableClient auditableClient = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);

				try {
					// The profile fetches only the subscriptions property of each work item.
					ItemProfile<IWorkItem> profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] { IWorkItem.SUBSCRIPTIONS_PROPERTY });
					List<IWorkItem> items = auditableClient.resolveAuditables(fWorkItems, profile, monitor);
					for (IWorkItem workItem : items) {
						// Each work item's subscribers are resolved separately, and
						// addFromWorkItem counts one work item per call. For example, a
						// contributor on 2 of 3 items ends with count 2 against a total of 3.
						List<IContributor> contributors = auditableClient.resolveAuditables(Arrays.asList(workItem.getSubscriptions().getContents()), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
						// Cancellation is checked after each item; items already counted stay in
						// the set.
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						fSubscriptionInfo.addFromWorkItem(contributors);
					}
				} catch (TeamRepositoryException e) {
					// Contributors from items counted before the failure remain in the set.
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.SubscriptionEditorDialog_ERROR_RESOLVING_SUBSCRIBERS, e); //$NON-NLS-1$
				}

				return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// The dialog may close while loading; the dispose listener cancels the job, and
				// this check keeps the UI half off a disposed table.
				if (fTableViewer.getTable().isDisposed()) {
					return Status.CANCEL_STATUS;
				}
				fTableViewer.refresh();
				// Clears the loading status and recomputes button state against the filled set.
				setLoading(false);
				return super.runInUI(monitor);
			}
		};
		// Closing the dialog cancels the load job; the background loop sees this through
		// monitor.isCanceled.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				job.cancel();
			}
		});
		job.schedule();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(area);

		GridLayout layout = new GridLayout();
		// Two columns: the table in the first and the stacked buttons in the second.
		layout.numColumns = 2;
		area.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		area.setLayoutData(gridData);

		fTableViewer = createContributorInfoTable(area);
		// ContributorContentProvider turns this SubscriptionInfoSet input into the contributor
		// rows.
		fTableViewer.setInput(fSubscriptionInfo);
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonState();
			}

		});

		fAddButton = createButton(area,
				Messages.SubscriptionEditorDialog_ADD_BUTTON,
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						addUsers();
					}
				});

		fRemoveButton = createButton(area,
				Messages.SubscriptionEditorDialog_REMOVE_BUTTON,
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						deleteSelectedUsers();
					}
				});

		fAssignToAllButton = createButton(area,
				Messages.SubscriptionEditorDialog_ASSIGN_TO_ALL_BUTTON,
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						assignSelectedContributorsToAllWorkItems();
					}
				});

		HelpContextIds.hookHelpListener(area, "com.ibm.team.workitem.ide.ui.subscriptions_edit_dialog"); //$NON-NLS-1$

		applyDialogFont(area);
		return area;
	}

	@SuppressWarnings("restriction")
	private TableViewer createContributorInfoTable(Composite area) {
		Composite tableArea = new Composite(area, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalSpan = DIALOG_BUTTON_COUNT;
		// The preferred size of 50 characters by 20 rows is converted to pixels, which needs the
		// initializeDialogUnits call made in createDialogArea.
		gridData.widthHint = convertWidthInCharsToPixels(50);
		gridData.heightHint = convertHeightInCharsToPixels(20);
		tableArea.setLayoutData(gridData);

		TableViewer viewer = new TableViewer(tableArea, 
				SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.RESIZE);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				// The Delete key removes the selected rows, the same as the Remove button.
				if (evt.character == SWT.DEL) {
					SubscriptionEditorDialog.this.deleteSelectedUsers();
				}
			}
		});

		TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.LEFT);
		nameColumn.getColumn().setText(Messages.SubscriptionEditorDialog_USERS_COLUMN_HEADER);
		nameColumn.getColumn().setMoveable(false);
		nameColumn.getColumn().setResizable(true);
		TableColumnLayout tableLayout = new TableColumnLayout();
		// With one column, its weight gives it the whole table width.
		tableLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(80, true));
		tableArea.setLayout(tableLayout);

		viewer.setContentProvider(new ContributorContentProvider());
		viewer.setLabelProvider(new ContributorLabelProvider());

		applyDialogFont(tableArea);
		return viewer;
	}

	private Button createButton(Composite area, String label, SelectionAdapter listener) {
		Button result = new Button(area, SWT.NONE);
		result.setText(label);
		setButtonLayoutData(result);
		((GridData) result.getLayoutData()).verticalAlignment = GridData.BEGINNING;
		result.addSelectionListener(listener);
		return result;
	}

	/**
	 * @return The edited subscriptions.
	 */
	public SubscriptionInfoSet getResult() {
		return fSubscriptionInfo;
	}

	protected void addUsers() {
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(getShell(), fTeamRepository, Collections.<IContributorHandle>emptyList(), true);
		int result = dialog.open();
		if (result != Window.OK) {
			return;
		}

		final IContributorHandle[] contributorResult = dialog.getContributorResult();
		// A null result leaves the set unchanged and skips the loading state.
		if (contributorResult == null) {
			return;
		}

		setLoading(true);
		UIUpdaterJob job = new UIUpdaterJob(Messages.SubscriptionEditorDialog_RESOLVING_USER_NAMES_OPERATION) {

			// Carries the resolved contributors from the background half to the UI half. It stays
			// null if resolution fails, and the UI half then only clears the loading state.
			private List<IContributor> result = null;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				IAuditableClient auditableClient = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
				try {
					result = auditableClient.resolveAuditables(Arrays.asList(contributorResult), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.SubscriptionEditorDialog_ERROR_RESOLVING_USER_NAMES, e); //$NON-NLS-1$
				}

				return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if (result != null) {
					for (IContributor contributor : result) {
						// A contributor already listed but not on every item is upgraded to all
						// items and its row relabeled, so "2 of 3" becomes "3 of 3"; one already
						// on every item is left alone.
						if (fSubscriptionInfo.contains(contributor)) {
							if (!fSubscriptionInfo.isCommon(contributor)) {
								fSubscriptionInfo.assignToAll(contributor);
								fTableViewer.update(contributor, null);
							}
						} else {
							// A new contributor is recorded as added, with its count set to the
							// work-item total, and appended as a row.
							fSubscriptionInfo.add(contributor);
							fTableViewer.add(contributor);
						}
					}
				}
				setLoading(false);
				return super.runInUI(monitor);
			}

		};
		job.schedule();
	}

	@SuppressWarnings({"restriction", "unchecked"})
	protected void deleteSelectedUsers() {
		// Table rows come only from the set's contributors, so every selected element is treated
		// as an IContributor.
		List<IContributor> list = ((IStructuredSelection) fTableViewer.getSelection()).toList();
		for (IContributor cur : list) {
			// Each removal is recorded in the set's removed list and its row is dropped.
			fSubscriptionInfo.remove(cur);
			fTableViewer.remove(cur);
		}
		// Buttons are recomputed because the removed rows are no longer selected and the set now
		// has changes.
		updateButtonState();
	}

	@SuppressWarnings({"restriction", "unchecked"})
	protected void assignSelectedContributorsToAllWorkItems() {
		List<IContributor> list = ((IStructuredSelection) fTableViewer.getSelection()).toList();
		for (IContributor contributor : list) {
			fSubscriptionInfo.assignToAll(contributor);
		}
		// All selected rows are relabeled in one call so they show the full total.
		fTableViewer.update(list.toArray(), null);
		updateButtonState();
	}

	private void setLoading(boolean loading) {
		fLoading = loading;
		// The info or OK status shows in the StatusDialog's message area.
		updateStatus(loading ?
				new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", Messages.SubscriptionEditorDialog_LOADING_STATUS) : //$NON-NLS-1$
				Status.OK_STATUS);
		updateButtonState();
	}

	@SuppressWarnings({"restriction", "unchecked"})
	private void updateButtonState() {
		boolean enabled = !fLoading;
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		boolean hasSelection = selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection;

		// Assign to all needs a selection in which at least one contributor is not yet on every
		// work item.
		fAssignToAllButton.setEnabled(enabled && hasSelection && !fSubscriptionInfo.isCommon(selection.toList()));
		fRemoveButton.setEnabled(enabled && hasSelection);
		fAddButton.setEnabled(enabled);

		// getButton returns null until the button bar is created, and selection events can arrive
		// before that.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			// OK also requires at least one recorded add, removal or assign-to-all.
			okButton.setEnabled(enabled && fSubscriptionInfo.hasChanges());
		}
	}

	private static class ContributorContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			// Any input other than a SubscriptionInfoSet yields an empty table.
			if (inputElement != null && inputElement instanceof SubscriptionInfoSet) {
				SubscriptionInfoSet contributors = (SubscriptionInfoSet) inputElement;
				return contributors.getContributors();
			}

			return new Object[0];
		}

		public void dispose() {
			// Nothing to do
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			// Nothing to do
		}

	}

	private class ContributorLabelProvider implements ITableLabelProvider {

		@SuppressWarnings("restriction")
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IContributor) {
				IContributor contributor = (IContributor) element;
				// The contributor's name, their work-item count and the total are bound into the
				// message format; a contributor on 2 of 3 items gets 2 and 3.
				if (columnIndex == TABLE_COLUMN_INDEX_USER_TO) {
					int workItemCount = fSubscriptionInfo.getWorkItemCount(contributor);
					int workItemsCount = fSubscriptionInfo.getWorkItemsCount();
					return NLS.bind(Messages.SubscriptionEditorDialog_CONTRIBUTOR_NAME_FORMAT, contributor.getName(), new Object[] { Integer.valueOf(workItemCount), Integer.valueOf(workItemsCount) });
				}
			}

			// Elements that are not contributors fall back to their toString text.
			return element.toString();
		}

		public Image getColumnImage(Object element, int columnIndex) {
			// no images
			return null;
		}

		public void removeListener(ILabelProviderListener listener) {
			// no listeners
		}

		/**
		 * Labels change only through explicit refresh and update calls, never through property
		 * notifications.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void dispose() {
			// nothing to do
		}

		public void addListener(ILabelProviderListener listener) {
			// no listeners
		}

	}

}
