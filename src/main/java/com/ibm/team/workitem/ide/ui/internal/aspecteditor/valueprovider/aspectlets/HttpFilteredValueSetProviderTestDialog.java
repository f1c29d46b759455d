/*
 * Provides a resizable dialog for trying out an HTTP filtered value set provider configuration.
 * The user supplies a project area, an optional work item and a filter string, and the dialog
 * shows the returned value identifiers and the request log. Every change of input, whether picking
 * or clearing a work item or editing the filter, goes through fetchValueSet. That method clears
 * the list and log and schedules the one ValueSetUpdater job, which calls the value set client off
 * the UI thread and then fills the list, the error message and the log browser. The selected work
 * item is written by background jobs and read on the UI thread, so it is volatile. On open,
 * restoreSettings reloads the last work item chosen for the same project area and then triggers
 * the first fetch; on close, the log is collapsed and the selection is saved.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IValueSetClient;
import com.ibm.team.workitem.client.ValueProviderTestResult;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.LiteralDTO;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.ValueSetDTO;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLabelProvider;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Test Dialog for the HTTP Filtered Value Set Provider
 * 
 */
public class HttpFilteredValueSetProviderTestDialog extends TitleAreaDialog
{
	/**
	 * Name of the section in the plugin's dialog settings that holds this dialog's stored project
	 * area, its stored work item and its size subsection.
	 */
	private static final String DIALOG_SETTINGS = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets.httpfilteredvaluesetprovidertestdialog"; //$NON-NLS-1$
	private static final String PROJECT_AREA_KEY = "TEST_DIALOG_PROJECT_AREA"; //$NON-NLS-1$
	private static final String WORKITEM_SETTINGS_KEY = "TEST_DIALOG_SELECTED_WORK_ITEM"; //$NON-NLS-1$
	private static final String SIZE_SETTINGS_KEY = "TEST_DIALOG_SIZE"; //$NON-NLS-1$
	/**
	 * Height of the expanded log area in character rows; toggleLog converts it to pixels and adds
	 * that many pixels to the shell height or removes them.
	 */
	private static final int MAX_LOG_HEIGHT = 20;

	/**
	 * Delay applied to a fetch triggered by typing in the filter field, so the request is not sent
	 * the instant a key is pressed.
	 */
	public static final long DELAY = 500; // ms

	private final IProjectAreaHandle fProjectAreaHandle;
	private final IConfiguration fConfiguration;

	private Label fSummaryImage;
	private Label fSummaryLabel;
	private WorkItemLabelProvider labelProvider = new WorkItemLabelProvider();
	/**
	 * Written by the jobs in restoreSettings and getWorkItem and read on the UI thread and by the
	 * updater job, hence volatile; null means no work item, and that null is passed on to the test
	 * call.
	 */
	private volatile IWorkItem fSelectedWorkItem;
	/**
	 * Holds the filter text from the last edit; it stays null until the field is first modified,
	 * so the fetch made on open sends a null filter.
	 */
	public String fFilterString;

	/**
	 * One job instance serves every fetch, so each new request schedules this same job again
	 * instead of creating another.
	 */
	private final ValueSetUpdater fUpdater;
	private List fList;
	private CLabel fStatusLine;
	private Composite fLogArea;
	private Button fShowLogButton;
	private Browser fBrowser;
	/**
	 * True while the log area is expanded; toggleLog flips it and close reads it.
	 */
	protected boolean fIsLogVisible = false;

	private ImageDescriptor fTitleImageDescriptor;
	/**
	 * Owns the title image created in create and is disposed in close, which releases that image.
	 */
	private LocalResourceManager fResourceManager;

	public HttpFilteredValueSetProviderTestDialog(Shell parentShell, IProjectAreaHandle projectAreaHandle,
			IConfiguration configuration)
	{
		super(parentShell);

		this.fProjectAreaHandle = projectAreaHandle;
		this.fConfiguration = configuration;

		// Adds resizing to the default shell style so the value list can grow with the window.
		setShellStyle(getShellStyle() | SWT.RESIZE);

		this.fUpdater = new ValueSetUpdater(Messages.HttpFilteredValueSetProviderTestDialog_FETCH_ITEMS);

		fResourceManager = new LocalResourceManager(JFaceResources.getResources());

		fTitleImageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
				"icons/wizban/HTTP_filtr_value_set_prvdr_test_wizban.png"); //$NON-NLS-1$
	}

	@Override
	public void create()
	{
		// Settings are restored only after super.create has built the widgets, because
		// restoreSettings writes to the status line at once and its job later updates the summary
		// labels.
		super.create();
		getShell().setText(Messages.HttpFilteredValueSetProviderTestDialog_WINDOW_TITLE);
		setTitle(Messages.HttpFilteredValueSetProviderTestDialog_DIALOG_TITLE);
		setMessage(Messages.HttpFilteredValueSetProviderTestDialog_DIALOG_DESCRIPTION);
		setTitleImage(fResourceManager.createImage(fTitleImageDescriptor));
		restoreSettings();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// The button bar holds only the Close button, so only CLOSE_ID is handled and any other id
		// is ignored.
		switch (buttonId)
		{
		case IDialogConstants.CLOSE_ID:
			close();
			break;
		}
	}

	/**
	 * Overridden so as to suppress the Help button in the title area of the
	 * dialog
	 */
	@Override
	public boolean isHelpAvailable()
	{
		return false;
	}

	@Override
	public boolean close()
	{
		// The log is collapsed first so the shell shrinks back by the log height, keeping those
		// extra rows out of the bounds that JFace stores through getDialogBoundsSettings when
		// super.close runs.
		if (this.fIsLogVisible)
		{
			toggleLog();
		}

		saveSettings();

		fResourceManager.dispose();

		return super.close();
	}

	@Override
	protected Control createContents(Composite parent)
	{
		return super.createContents(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(dialogArea);
		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(true).extendedMargins(5, 5, 5, 5)
				.applyTo(dialogArea);

		// Create work item selection area
		Label workItemLabel = new Label(dialogArea, SWT.NONE);
		workItemLabel.setText(Messages.HttpFilteredValueSetProviderTestDialog_WORK_ITEM);

		Composite workItem = new Composite(dialogArea, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(workItem);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(workItem);

		// The bordered summary box shows the chosen work item's icon and label text, or the
		// no-work-item message when nothing is selected.
		Composite summary = new Composite(workItem, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(summary);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(summary);

		this.fSummaryImage = new Label(summary, SWT.LEFT);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.LEFT, SWT.CENTER)
				.applyTo(this.fSummaryImage);

		this.fSummaryLabel = new Label(summary, SWT.LEFT);
		this.fSummaryLabel.setText(Messages.HttpFilteredValueSetProviderTestDialog_NO_WORK_ITEM);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, true).applyTo(this.fSummaryLabel);

		Button selectWorkItemButton = new Button(workItem, SWT.PUSH);
		selectWorkItemButton.setText(Messages.HttpFilteredValueSetProviderTestDialog_SELECT);
		selectWorkItemButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				getWorkItem();
			}
		});
		setButtonLayoutData(selectWorkItemButton);

		Button clearWorkItemButton = new Button(workItem, SWT.PUSH);
		clearWorkItemButton.setText(Messages.HttpFilteredValueSetProviderTestDialog_CLEAR);
		clearWorkItemButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Clearing resets the selection, the label and the icon, lays out the summary box
				// again because the text width changes, and refetches at once without the typing
				// delay.
				HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem = null;
				HttpFilteredValueSetProviderTestDialog.this.fSummaryLabel
						.setText(Messages.HttpFilteredValueSetProviderTestDialog_NO_WORK_ITEM);
				HttpFilteredValueSetProviderTestDialog.this.fSummaryImage.setImage(null);
				HttpFilteredValueSetProviderTestDialog.this.fSummaryLabel.getParent().layout();
				fetchValueSet(false);
			}
		});
		setButtonLayoutData(clearWorkItemButton);

		// Create filter field
		Label filterLabel = new Label(dialogArea, SWT.NONE);
		filterLabel.setText(Messages.HttpFilteredValueSetProviderTestDialog_FILTER);

		// The filter field is kept only as a local; its text reaches the job through
		// fFilterString.
		Text fFilter = new Text(dialogArea, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fFilter);
		fFilter.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Each edit stores the full current text and requests a fetch delayed by DELAY
				// milliseconds.
				HttpFilteredValueSetProviderTestDialog.this.fFilterString = ((Text)e.widget).getText();
				fetchValueSet(true);
			}
		});

		Label valueLabel = new Label(dialogArea, SWT.NONE);
		valueLabel.setText(Messages.HttpFilteredValueSetProviderTestDialog_VALUES);

		// Multi-select list that receives the literal ids of the returned value set; its height
		// hint is seven text rows.
		this.fList = new List(dialogArea, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, convertHeightInCharsToPixels(7))
				.applyTo(this.fList);

		this.fShowLogButton = new Button(dialogArea, SWT.PUSH);
		this.fShowLogButton.setText(Messages.HttpFilteredValueSetProviderTestDialog_SHOW_LOG);
		// The button is made as wide as the larger of 61 horizontal dialog units and the width its
		// Show Log label needs.
		int widthHint = convertHorizontalDLUsToPixels(61);
		Point minSize = this.fShowLogButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		GridDataFactory.fillDefaults().hint(Math.max(widthHint, minSize.x), SWT.DEFAULT).align(SWT.BEGINNING, SWT.BEGINNING)
				.applyTo(this.fShowLogButton);
		this.fShowLogButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				toggleLog();
			}
		});

		// The log area starts with a height hint of 0, so it stays collapsed until toggleLog gives
		// it MAX_LOG_HEIGHT rows.
		this.fLogArea = new Composite(dialogArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 0).applyTo(this.fLogArea);
		GridLayoutFactory.fillDefaults().applyTo(this.fLogArea);
		Composite browserComposite = new Composite(this.fLogArea, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browserComposite);
		GridLayoutFactory.fillDefaults().applyTo(browserComposite);
		this.fBrowser = new Browser(browserComposite, SWT.NONE);
		this.fBrowser.setText(""); //$NON-NLS-1$
		// The browser renders the provider log passed in as text, with JavaScript turned off.
		this.fBrowser.setJavascriptEnabled(false);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this.fBrowser);

		// The tab order covers the work item row, the filter field and the log button.
		dialogArea.setTabList(new Control[] { workItem, fFilter, this.fShowLogButton });

		return dialogArea;
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		Font font = parent.getFont();

		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		// Two columns: the status line takes the free width on the left and the standard buttons
		// sit on the right.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(composite);
		composite.setFont(font);

		this.fStatusLine = new CLabel(composite, SWT.LEFT);
		this.fStatusLine.setAlignment(SWT.LEFT);
		this.fStatusLine.setFont(font);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this.fStatusLine);

		Composite buttons = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		// The superclass builds its button bar, here the single Close button, inside the
		// right-hand composite.
		super.createButtonBar(buttons);

		return composite;
	}

	/**
	 * Expands or collapses the log area by changing its height hint and grows or shrinks the shell
	 * by the same pixel amount, keeping the width. For example, if 20 rows convert to 300 pixels
	 * and the shell is 450 pixels high, showing the log makes it 750 and hiding it returns it to
	 * 450.
	 */
	private void toggleLog()
	{
		Shell shell = Display.getDefault().getActiveShell();
		int newLogAreaHeight;
		int windowHeight;
		if (this.fIsLogVisible)
		{
			// Hide log area
			newLogAreaHeight = 0;
			windowHeight = shell.getSize().y - convertHeightInCharsToPixels(MAX_LOG_HEIGHT);
			this.fShowLogButton.setText(Messages.HttpFilteredValueSetProviderTestDialog_SHOW_LOG);
		} else
		{
			// Show log area
			newLogAreaHeight = convertHeightInCharsToPixels(MAX_LOG_HEIGHT);
			windowHeight = shell.getSize().y + convertHeightInCharsToPixels(MAX_LOG_HEIGHT);
			this.fShowLogButton.setText(Messages.HttpFilteredValueSetProviderTestDialog_HIDE_LOG);
		}
		this.fIsLogVisible = !this.fIsLogVisible;
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, newLogAreaHeight)
				.applyTo(this.fLogArea);
		// Packing the dialog area applies the new height hint before the shell height is set.
		this.dialogArea.pack();
		shell.setSize(shell.getSize().x, windowHeight);
	}

	/**
	 * Resets the visible state before each request by clearing the error, showing a fetching
	 * status and emptying both the log and the list, so values from the last request never remain
	 * while the job runs. It then schedules the shared job, either after DELAY or at once.
	 */
	protected void fetchValueSet(boolean delayed)
	{
		setErrorMessage(null);
		setStatus(new Status(Status.INFO, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
				Messages.HttpFilteredValueSetProviderTestDialog_FETCHING_ITEMS));
		this.fBrowser.setText(""); //$NON-NLS-1$
		this.fList.removeAll();

		if (delayed)
		{
			this.fUpdater.schedule(DELAY);
		} else
		{
			this.fUpdater.schedule();
		}
	}

	/**
	 * Runs the provider test with the current work item, project area, filter and configuration.
	 * The background step performs the remote call and the UI step applies the result to the
	 * widgets.
	 */
	private class ValueSetUpdater extends UIUpdaterJob
	{
		/**
		 * Hands the result from the background step to the UI step; volatile because the two steps
		 * run on different threads.
		 */
		private volatile ValueProviderTestResult fResult;

		public ValueSetUpdater(String name)
		{
			super(name);
		}

		@Override
		public IStatus runInBackground(IProgressMonitor monitor)
		{
			// A single unit of work, all of it given to the test call.
			SubMonitor progress = SubMonitor.convert(monitor,
					Messages.HttpFilteredValueSetProviderTestDialog_FETCH_ITEMS, 1);
			try
			{
				// The repository is the origin of the project area handle, and the value set
				// client is taken from its client libraries.
				ITeamRepository repository = (ITeamRepository)HttpFilteredValueSetProviderTestDialog.this.fProjectAreaHandle
						.getOrigin();
				IValueSetClient valueSetClient = ((IValueSetClient)repository
						.getClientLibrary(IValueSetClient.class));
				this.fResult = valueSetClient.testHttpFilteredValueSetProvider(
						HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem,
						HttpFilteredValueSetProviderTestDialog.this.fProjectAreaHandle,
						HttpFilteredValueSetProviderTestDialog.this.fFilterString,
						HttpFilteredValueSetProviderTestDialog.this.fConfiguration, progress.newChild(1));
			} catch (Exception ex)
			{
				// Cancellation is not reported as an error and falls through to the normal return.
				// Any other failure clears the status line, shows the error message in the title
				// area through a synchronous UI call, and returns an ERROR status carrying the
				// exception.
				if (!(ex instanceof OperationCanceledException))
				{
					Display.getDefault().syncExec(new Runnable()
					{
						public void run()
						{
							HttpFilteredValueSetProviderTestDialog.this.setStatus(null);
							HttpFilteredValueSetProviderTestDialog.this.setErrorMessage(Messages.HttpFilteredValueSetProviderTestDialog_EXCEPTION_WHILE_UPDATING_VALUE_SET);
						}
					});
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, //$NON-NLS-1$
							Messages.HttpFilteredValueSetProviderTestDialog_EXCEPTION_WHILE_UPDATING_VALUE_SET, ex);
				}
			}
			return super.runInBackground(monitor);
		}

		@Override
		public IStatus runInUI(IProgressMonitor monitor)
		{
			// The dialog may have closed while the job ran, so nothing is touched once the list is
			// disposed; a null result also leaves the widgets unchanged.
			if (!HttpFilteredValueSetProviderTestDialog.this.fList.isDisposed() && this.fResult != null)
			{
				HttpFilteredValueSetProviderTestDialog.this.setStatus(null);
				// A null log leaves the browser empty, as fetchValueSet left it.
				if (this.fResult.getLog() != null)
				{
					HttpFilteredValueSetProviderTestDialog.this.fBrowser.setText(this.fResult.getLog());
				}

				ValueSetDTO valueSet = this.fResult.getValueSet();
				// Only an OK status fills the list: with three literals, for example, the array
				// has length 3 and receives their ids in the set's iteration order. Any other
				// severity shows the status message as the error message, or nothing if that
				// message is null.
				if (valueSet.getStatus().getSeverity() == IStatus.OK)
				{
					String[] values = new String[valueSet.getValueSet().size()];
					int i = 0;
					for (LiteralDTO literal : valueSet.getValueSet())
					{
						values[i] = literal.getId();
						i++;
					}
					HttpFilteredValueSetProviderTestDialog.this.fList.setItems(values);
				} else
				{
					String errorMsg = valueSet.getStatus().getMessage();
					if (errorMsg != null)
					{
						HttpFilteredValueSetProviderTestDialog.this.setErrorMessage(errorMsg);
					}
				}
				return super.runInUI(monitor);
			}
			return super.runInUI(monitor);
		}
	}

	/**
	 * Shows a restoring status, then in a job reloads the work item saved for this project area
	 * and finally triggers the first fetch. The saved work item is used only when the stored
	 * project area UUID matches this dialog's project area, so a selection saved for another
	 * project area is not shown here.
	 */
	private void restoreSettings()
	{
		setStatus(new Status(Status.INFO, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
				Messages.HttpFilteredValueSetProviderTestDialog_RESTORING_SETTINGS));
		new UIUpdaterJob(Messages.HttpFilteredValueSetProviderTestDialog_RESTORE_SETTINGS)
		{
			@Override
			public IStatus runInBackground(IProgressMonitor monitor)
			{
				boolean isSameProjectArea = false;
				IDialogSettings settings = getDialogSettings();
				String projectAreaUUID = settings.get(PROJECT_AREA_KEY);
				// Null and empty both mean nothing is stored; saveSettings writes an empty string
				// when no work item was selected.
				if (projectAreaUUID != null && projectAreaUUID.length() > 0)
				{
					// This handle is built only to compare its item id with the dialog's project
					// area.
					IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE
							.createItemHandle(UUID.valueOf(projectAreaUUID), null);
					if (projectAreaHandle.getItemId().equals(
							HttpFilteredValueSetProviderTestDialog.this.fProjectAreaHandle.getItemId()))
					{
						isSameProjectArea = true;
					}
				}
				if (isSameProjectArea)
				{
					String workItemUUID = settings.get(WORKITEM_SETTINGS_KEY);
					if (workItemUUID != null && workItemUUID.length() > 0)
					{
						try
						{
							IWorkItemHandle itemHandle = (IWorkItemHandle)IWorkItem.ITEM_TYPE
									.createItemHandle(UUID.valueOf(workItemUUID), null);

							ITeamRepository repository = (ITeamRepository)HttpFilteredValueSetProviderTestDialog.this.fProjectAreaHandle
									.getOrigin();
							// The stored work item is fetched with the default profile and no
							// progress monitor; a repository failure leaves the selection null.
							HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem = (IWorkItem)((IAuditableClient)repository
									.getClientLibrary(IAuditableClient.class)).fetchCurrentAuditable(itemHandle,
											IWorkItem.DEFAULT_PROFILE, null);
						} catch (TeamRepositoryException ex)
						{
							// IGNORE - if we can't restore the selected work
							// item, then
							// we will just leave that field empty
						}
					}

				}
				return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor)
			{
				// The widgets may already be disposed if the dialog closed before the job
				// finished.
				if (HttpFilteredValueSetProviderTestDialog.this.fSummaryLabel.isDisposed()
						|| HttpFilteredValueSetProviderTestDialog.this.fSummaryImage.isDisposed())
				{
					return super.runInUI(monitor);
				}
				HttpFilteredValueSetProviderTestDialog.this.setStatus(null);
				if (HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem != null)
				{
					HttpFilteredValueSetProviderTestDialog.this.fSummaryLabel
							.setText(HttpFilteredValueSetProviderTestDialog.this.labelProvider
									.getText(HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem));
					HttpFilteredValueSetProviderTestDialog.this.fSummaryImage
							.setImage(HttpFilteredValueSetProviderTestDialog.this.labelProvider
									.getImage(HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem));
					HttpFilteredValueSetProviderTestDialog.this.fSummaryLabel.getParent().layout();
				}
				// The first fetch runs here whether or not a work item was restored.
				fetchValueSet(false);
				return super.runInUI(monitor);
			}
		}.schedule();;
	}

	/**
	 * Returns the settings to store the size / location of the dialog.
	 * 
	 * @return the settings
	 */
	protected IDialogSettings getDialogBoundsSettings()
	{
		// Returns a subsection of this dialog's section, created on first use so it is never null;
		// JFace keeps the dialog's size and location there.
		IDialogSettings dialogSettings = getDialogSettings();
		IDialogSettings boundSettings = dialogSettings.getSection(SIZE_SETTINGS_KEY);
		if (boundSettings == null)
		{
			boundSettings = dialogSettings.addNewSection(SIZE_SETTINGS_KEY);
		}
		return boundSettings;
	}

	/**
	 * Stores the project area UUID in every case, and either the selected work item's UUID or an
	 * empty string when none is selected. restoreSettings reads both keys back and treats the
	 * empty string as no selection.
	 */
	protected void saveSettings()
	{
		IDialogSettings settings = getDialogSettings();
		settings.put(PROJECT_AREA_KEY, this.fProjectAreaHandle.getItemId().getUuidValue());
		if (this.fSelectedWorkItem != null)
		{
			settings.put(WORKITEM_SETTINGS_KEY, this.fSelectedWorkItem.getItemId().getUuidValue());
		} else
		{
			settings.put(WORKITEM_SETTINGS_KEY, ""); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the settings to store the values in this dialog.
	 * 
	 * @return the dialog settings
	 */
	protected IDialogSettings getDialogSettings()
	{
		// The section is created inside the plugin's dialog settings on first use, so callers
		// never get null.
		IDialogSettings settings = WorkItemIDEUIPlugin.getDefault().getDialogSettings()
				.getSection(DIALOG_SETTINGS);
		if (settings == null)
		{
			settings = WorkItemIDEUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS);
		}
		return settings;
	}

	/**
	 * Maps a status to the workbench's shared error, warning or info icon, testing the severities
	 * in that order; an OK status and any other severity give no icon.
	 */
	private static Image findImage(IStatus status)
	{
		if (status.isOK())
		{
			return null;
		}
		if (status.matches(IStatus.ERROR))
		{
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		} else if (status.matches(IStatus.WARNING))
		{
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
		} else if (status.matches(IStatus.INFO))
		{
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
		}
		return null;
	}

	/**
	 * A null status, or one whose message is null or empty, clears both the text and the icon;
	 * otherwise the message is shown with the icon from findImage.
	 */
	private void setStatus(IStatus status)
	{
		if (status != null)
		{
			String message = status.getMessage();
			if (message != null && message.length() > 0)
			{
				this.fStatusLine.setText(message);
				this.fStatusLine.setImage(findImage(status));
				return;
			}
		}
		this.fStatusLine.setText(""); //$NON-NLS-1$
		this.fStatusLine.setImage(null);
	}

	/**
	 * Opens the work item picker; a null handle, meaning nothing was chosen, leaves everything
	 * unchanged. Otherwise a job fetches the work item with the full profile, and its UI step
	 * updates the summary box, clears the status line and requests an immediate fetch.
	 */
	private void getWorkItem()
	{
		IWorkItemHandle workItemHandle = WorkItemSelectionDialog.getWorkItem(getShell(),
				this.fProjectAreaHandle);
		if (workItemHandle != null)
		{
			setStatus(new Status(IStatus.INFO, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
					Messages.HttpFilteredValueSetProviderTestDialog_FETCHING_WORK_ITEM));
			new UIUpdaterJob(Messages.HttpFilteredValueSetProviderTestDialog_FETCH_WORK_ITEM)
			{
				@Override
				public IStatus runInBackground(IProgressMonitor monitor)
				{
					SubMonitor progress = SubMonitor.convert(monitor,
							Messages.HttpFilteredValueSetProviderTestDialog_FETCH_WORK_ITEM, 1);

					IAuditableClient client = (IAuditableClient)((ITeamRepository)workItemHandle.getOrigin())
							.getClientLibrary(IAuditableClient.class);
					try
					{
						HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem = (IWorkItem)client
								.fetchCurrentAuditable(workItemHandle, IWorkItem.FULL_PROFILE,
										progress.newChild(1));
					} catch (TeamRepositoryException ex)
					{
						// On a fetch failure this returns an ERROR status carrying the exception,
						// and fSelectedWorkItem keeps its previous value.
						return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
								Messages.HttpFilteredValueSetProviderTestDialog_COULD_NOT_FETCH_WORK_ITEM, ex);
					}

					return super.runInBackground(monitor);
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor)
				{
					// Returns early if the summary widgets were disposed because the dialog closed
					// before the job finished.
					if (HttpFilteredValueSetProviderTestDialog.this.fSummaryLabel.isDisposed()
							|| HttpFilteredValueSetProviderTestDialog.this.fSummaryImage.isDisposed())
					{
						return super.runInUI(monitor);
					}
					if (HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem != null)
					{
						HttpFilteredValueSetProviderTestDialog.this.fSummaryLabel
								.setText(HttpFilteredValueSetProviderTestDialog.this.labelProvider
										.getText(HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem));
						HttpFilteredValueSetProviderTestDialog.this.fSummaryImage
								.setImage(HttpFilteredValueSetProviderTestDialog.this.labelProvider
										.getImage(HttpFilteredValueSetProviderTestDialog.this.fSelectedWorkItem));
						HttpFilteredValueSetProviderTestDialog.this.fSummaryLabel.getParent().layout();
					}
					HttpFilteredValueSetProviderTestDialog.this.setStatus(null);
					fetchValueSet(false);
					return super.runInUI(monitor);
				}
			}.schedule();
		}
	}

}
