/*
 * Provides a resizable dialog for trying out an email template. The user picks a recipient
 * contributor, a recipient relation and a work item, edits the subject and body templates, and
 * presses Generate to have the repository's email template client render both against test
 * instances built by subclasses. All repository work (restoring settings, fetching work items and
 * contributors, generating output) goes through run. Run forks the work onto a ModalContext
 * thread, reports it on the embedded progress bar, disables the dialog area and buttons, and the
 * work hands widget updates back with syncExec. Size, project area, last work item and a short
 * list of cached recipients are saved to a plugin dialog-settings section on close, and are
 * reloaded asynchronously after create.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IEmailTemplateClient;
import com.ibm.team.workitem.common.internal.emailtemplates.EmailTemplate;
import com.ibm.team.workitem.common.internal.emailtemplates.Recipient;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateErrorInfo;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateEvaluationResult;
import com.ibm.team.workitem.common.internal.emailtemplates.TemplateTestInstance;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Subclasses supply the two TemplateTestInstance objects; layout, persistence and background
 * execution all live here.
 */
public abstract class AbstractTemplateTestDialog extends TitleAreaDialog {
	
	/**
	 * Button ids handled in buttonPressed; CANCEL_ID is also the return code set when the dialog
	 * is dismissed without applying.
	 */
	protected static final int CANCEL_ID = 1;
	protected static final int GENERATE_ID = 2;
	protected static final int REPLACE_ID = 3;
	
	/**
	 * Name of the section under the plugin's dialog settings where every key below is stored;
	 * getDialogSettings creates it on first use.
	 */
	protected static final String DIALOG_SETTINGS = "com.ibm.team.workitem.ide.ui.internal.aspecteditor.emailtemplates.test"; //$NON-NLS-1$
	
	/**
	 * Minimum width and height applied in getInitialSize, so a smaller stored size is raised to
	 * these values.
	 */
	protected static final int LOWER_BOUND_X = 800;
	protected static final int LOWER_BOUND_Y = 600;
	/**
	 * Keys for the last work item UUID and the shell size, written by saveSettings and read back
	 * on restore and in getInitialSize.
	 */
	protected static final String WORKITEM_SETTINGS_KEY = "TEMPLATE_TEST_DIALOG_SELECTED_WORK_ITEM"; //$NON-NLS-1$
	protected static final String X_SIZE_SETTINGS_KEY = "TEMPLATE_TEST_DIALOG_X_SIZE"; //$NON-NLS-1$
	protected static final String Y_SIZE_SETTINGS_KEY = "TEMPLATE_TEST_DIALOG_Y_SIZE"; //$NON-NLS-1$
	
	/**
	 * Holds the number of cached recipients; each recipient itself is stored as an id/name array
	 * under RECIPIENTS_SETTINGS_KEY followed by its index, such as suffix 0, 1, 2.
	 */
	private static final String RECIPIENTS_COUNT_SETTINGS_KEY = "TEMPLATE_TEST_DIALOG_RECIPIENTS_COUNT"; //$NON-NLS-1$
	protected static final String RECIPIENTS_SETTINGS_KEY = "TEMPLATE_TEST_DIALOG_RECIPIENTS"; //$NON-NLS-1$
	/**
	 * Key under which setUpComboViewer keeps, as combo data, the element selected before the
	 * more-contributors entry was chosen.
	 */
	protected static final String LAST_SELECTED_CONTRIBUTOR = "LAST_SELECTED_CONTRIBUTOR"; //$NON-NLS-1$
	/**
	 * UUID of the project area the settings were saved for; the restored work item and recipients
	 * are used only when it matches the current one.
	 */
	private static final String PROJECT_AREA_KEY = "TEMPLATE_TEST_DIALOG_PROJECT_AREA"; //$NON-NLS-1$
	
	/**
	 * Maps a Recipient.Relation identifier to the localized text shown in the relation combo.
	 */
	protected static final Map<String, String> RELATION_DESC_MESSAGES = new HashMap<String, String>();
	
	static {
		RELATION_DESC_MESSAGES.put("consumer", Messages.TemplateTestDialog_REL_DESC_CONSUMER); //$NON-NLS-1$
		RELATION_DESC_MESSAGES.put("contributor", Messages.TemplateTestDialog_REL_DESC_CONTRIBUTOR); //$NON-NLS-1$
		RELATION_DESC_MESSAGES.put("creator", Messages.TemplateTestDialog_REL_DESC_CREATOR); //$NON-NLS-1$
		RELATION_DESC_MESSAGES.put("modifier", Messages.TemplateTestDialog_REL_DESC_MODIFIER); //$NON-NLS-1$
		RELATION_DESC_MESSAGES.put("owner", Messages.TemplateTestDialog_REL_DESC_OWNER); //$NON-NLS-1$
		RELATION_DESC_MESSAGES.put("subscriber", Messages.TemplateTestDialog_REL_DESC_SUBSCRIBER); //$NON-NLS-1$
		RELATION_DESC_MESSAGES.put("unknown", Messages.TemplateTestDialog_REL_DESC_UNKNOWN); //$NON-NLS-1$
	}
	
	protected final ITeamRepository fTeamRepository;
	/**
	 * Obtained once from the repository in the constructor and used by restoreSettingsSync to
	 * fetch the stored work item.
	 */
	protected final IAuditableClient fItemClient;
	
	/**
	 * Templates handed in by the caller; replaced with the edited text only when Apply is
	 * confirmed.
	 */
	protected String fTemplateSubject;
	protected String fTemplateBody;
	
	/**
	 * Chooses between a Browser and a plain Text widget for the body output; fixed at
	 * construction.
	 */
	protected final boolean fTestHTML;
	protected final IProjectAreaHandle fProjectAreaHandle;
	
	protected WorkItemLabelProvider labelProvider = new WorkItemLabelProvider();
	
	/**
	 * Work item the templates are evaluated against; assigned on a background thread by
	 * getWorkItem or restoreSettingsSync and required by generateOutput.
	 */
	protected IWorkItemHandle fSelectedWorkItem;

	protected Label fSummaryLabel;
	protected Label fSummaryImage;

	protected ComboViewer fRecipientNameCombo;
	protected ComboViewer fRecipientRelationCombo;
	
	/**
	 * The progress bar doubles as the IProgressMonitor for every run call; its cancel hook is
	 * bound to the Cancel button while an operation runs.
	 */
	protected ProgressMonitorPart fProgressBar;
	/**
	 * Cursors created in aboutToStart and disposed in stopped, one pair per run.
	 */
	private Cursor waitCursor;
	private Cursor arrowCursor;
	/**
	 * True between aboutToStart and stopped; buttonPressed ignores Cancel while it is set, so the
	 * dialog is not closed in the middle of an operation.
	 */
	private boolean fActiveRunningOperation;
	protected Text fTemplateText;
	protected Text fTemplateSubjectText;
	protected Text fOutputSubjectText;
	protected Text fOutputText;
	protected Browser fOutputBrowser;
	protected Hyperlink fSubjectErrorMessage;
	protected Hyperlink fBodyErrorMessage;
	
	/**
	 * Errors from the last generation; they stay null before the first Generate, which
	 * errorListToHtml treats like an empty list.
	 */
	protected List<TemplateErrorInfo> fSubjectExceptions;
	protected List<TemplateErrorInfo> fBodyExceptions;
	
	/**
	 * Name and id pair for a contributor, kept so recipients can be listed and persisted without
	 * fetching them again.
	 */
	protected static class CachedContributor {
		String fName;
		String fID;
		public CachedContributor(String name, String id) {
			this.fName = name;
			this.fID = id;
		}
		public static CachedContributor createFromContributor(IContributor contributor) {
			return new CachedContributor(contributor.getName(), contributor.getItemId().getUuidValue());
		}
		/**
		 * The recipient combo has no label provider of its own, so this name is what it shows.
		 */
		@Override
		public String toString() {
			return fName;
		}
		/**
		 * Equality and hashCode use only the UUID string, so the same contributor under a
		 * different name still counts as a duplicate for list.contains.
		 */
		@Override
		public boolean equals(Object other) {
			if (other instanceof CachedContributor) {
				CachedContributor otherContributor = (CachedContributor)other;
				return otherContributor.fID.equals(this.fID); 
			}
			return false;
		}
		@Override
		public int hashCode() {
			return this.fID.hashCode();
		}
	}
	
	/**
	 * Recipients offered in the name combo; seeded with the logged-in contributor when nothing is
	 * restored, and capped at four entries by getContributor.
	 */
	protected List<CachedContributor> fCachedRecipients = new LinkedList<CachedContributor>();
	/**
	 * Focus control and enable state captured by aboutToStart, for stopped to restore.
	 */
	private HashMap<String, Object> savedState;
	
	protected AbstractTemplateTestDialog(Shell parentShell, ITeamRepository teamRepository, 
											IProjectAreaHandle projectAreaHandle, String templateSubject,
											String templateBody, boolean testHTML) {
		super(parentShell);
		fTeamRepository = teamRepository;
		fProjectAreaHandle = projectAreaHandle;
		fTemplateSubject = templateSubject;
		fTemplateBody = templateBody;
		fTestHTML = testHTML;
		fItemClient = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
		
		// Adds SWT.RESIZE so the user can resize the dialog; the resulting size is persisted by
		// saveSettings.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	public void create() {
		super.create();
		
		// we post the call to restore the dialog settings so that the dialog gets rendered properly first
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				restoreSettings();
			}
		});
		
		// Titles are set after super.create because the shell and title area exist only from then
		// on.
		getShell().setText(Messages.TemplateTestDialog_WINDOW_TITLE);
		setTitle(Messages.TemplateTestDialog_DIALOG_AREA_TITLE);
		setMessage(Messages.TemplateTestDialog_DIALOG_AREA_DESCRIPTION);
	}
	
	@Override
	protected Point getInitialSize() {
		// Worked example: a stored size of 640 by 900 becomes 800 by 900; with no stored size both
		// values stay 0 and the minimum 800 by 600 is used.
		Point initialSize = new Point(0, 0);
	
		IDialogSettings settings = getDialogSettings();
		if (settings.get(X_SIZE_SETTINGS_KEY) != null)
			initialSize.x = settings.getInt(X_SIZE_SETTINGS_KEY);
		
		if (settings.get(Y_SIZE_SETTINGS_KEY) != null)
			initialSize.y = settings.getInt(Y_SIZE_SETTINGS_KEY);
		
		int x = Math.max(initialSize.x, LOWER_BOUND_X);
		int y = Math.max(initialSize.y, LOWER_BOUND_Y);
		
		return new Point(x, y);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
		case CANCEL_ID:
			// While run is active the Cancel button is attached to the progress bar, so a click
			// cancels the operation through the monitor and this branch does nothing.
			if (!fActiveRunningOperation) {
				setReturnCode(CANCEL_ID);
				close();
			}
			break;
		case GENERATE_ID:
			generateOutput();
			break;
		case REPLACE_ID:
			// Apply asks for confirmation first; only then are the edited texts copied into the
			// fields that getTemplateSubject and getTemplateBody read, and the dialog closes with
			// OK.
			if (MessageDialog.openConfirm(getParentShell(), 
											Messages.TemplateTestDialog_TITLE_APPLY_CONFIRMATION_DIALOG,
											Messages.TemplateTestDialog_MESSAGE_APPLY_CONFIRMATION_DIALOG)) {
				fTemplateSubject = fTemplateSubjectText.getText();
				fTemplateBody = fTemplateText.getText();
				setReturnCode(Window.OK);
				close();
			}
			break;
		}
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		// create a Composite that holds the progress bar on top of the buttons
		Composite composite = new Composite(parent, SWT.NONE);
		// Spans two columns of the parent layout so the progress bar and separator stretch across
		// the whole button area.
		GridDataFactory.fillDefaults().span(2,1).applyTo(composite);
		
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(5,5,5,5).applyTo(composite);
		
		// create the progress monitor at the bottom
		fProgressBar = new ProgressMonitorPart(composite, null, SWT.DEFAULT);
		fProgressBar.setVisible(true);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fProgressBar);

		// Label just to separate progress bar from the buttons
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
		
		// create a sub-composite that will hold the real buttons
		Composite buttons = new Composite(composite, SWT.NONE);

		// Starts at zero columns because Dialog.createButton adds one column for each button it
		// creates.
		GridLayoutFactory.fillDefaults().numColumns(0).equalWidth(true).applyTo(buttons);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(buttons);
		
		composite.setFont(parent.getFont());
		createButtonsForButtonBar(buttons);
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Each call adds one button and one column to the bar in this order; only Cancel is the
		// default button.
		createButton(parent, GENERATE_ID, Messages.TemplateTestDialog_LABEL_GENERATE_BUTTON, false);
		createButton(parent, REPLACE_ID, Messages.TemplateTestDialog_LABEL_APPLY_BUTTON, false);
		createButton(parent, CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Two equal columns: the recipient and work item groups fill the first row, the template
		// editors and output fill the second; only the second row grabs extra height.
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(dialogArea);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).extendedMargins(5, 5, 5, 5).applyTo(dialogArea);
		
		Composite recipient = createRecipientControls(dialogArea);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(recipient);
		
		Composite workItem = createWorkItemControls(dialogArea);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(workItem);
		
		Composite template = createTemplateControls(dialogArea);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(template);
		
		Composite output = createOutputControls(dialogArea);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(output);
		
		return dialogArea;
	}

	protected Group createRecipientControls(Composite parent) {
		Group recipientGroup = new Group(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(10, 10, 3, 3).numColumns(2).applyTo(recipientGroup);
		recipientGroup.setText(Messages.TemplateTestDialog_LABEL_RECIPIENT);
		
		Label nameLabel = new Label(recipientGroup, SWT.NONE);
		nameLabel.setText(Messages.TemplateTestDialog_LABEL_RECIPIENT_NAME);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(nameLabel);
		
		// Left empty here; setUpComboViewer fills it once restoreSettingsSync has built the
		// recipient cache.
		fRecipientNameCombo = new ComboViewer(recipientGroup, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRecipientNameCombo.getControl());
	
		Label relationLabel = new Label(recipientGroup, SWT.NONE);
		relationLabel.setText(Messages.TemplateTestDialog_LABEL_RECIPIENT_RELATION);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(relationLabel);
		
		fRecipientRelationCombo = new ComboViewer(recipientGroup, SWT.READ_ONLY);
		fRecipientRelationCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Relations get their localized description by identifier; any other element falls
				// back to toString.
				if (element instanceof Recipient.Relation) {
					Recipient.Relation relation = (Recipient.Relation) element;
					return RELATION_DESC_MESSAGES.get(relation.getIdentifier());
				}
				return element.toString();
			}
		});
		// Lists every relation value, with OWNER preselected.
		fRecipientRelationCombo.add(Recipient.Relation.values());
		fRecipientRelationCombo.setSelection(new StructuredSelection(Recipient.Relation.OWNER));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRecipientRelationCombo.getControl());
		
		return recipientGroup;
	}
	
	protected Group createWorkItemControls(Composite parent) {
		Group workItemGroup = new Group(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(10, 10, 3, 3).numColumns(2).applyTo(workItemGroup);
		workItemGroup.setText(Messages.TemplateTestDialog_LABEL_WORKITEM);
	
		Label workItemLabel = new Label(workItemGroup, SWT.NONE);
		workItemLabel.setText(Messages.TemplateTestDialog_LABEL_WORKITEM);
		
		Composite workItem = new Composite(workItemGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(workItem);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(workItem);
		
		// Bordered box holding the selected work item's icon and label, filled after a fetch by
		// getWorkItem or restoreSettingsSync.
		Composite summary = new Composite(workItem, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(summary);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(summary);
		
		fSummaryImage = new Label(summary, SWT.LEFT);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.LEFT, SWT.CENTER).applyTo(fSummaryImage);
		
		fSummaryLabel = new Label(summary, SWT.LEFT);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.LEFT, SWT.CENTER).grab(true, false).applyTo(fSummaryLabel);
		
		Button selectWorkItemButton = new Button(workItem, SWT.PUSH);
		selectWorkItemButton.setText(Messages.TemplateTestDialog_LABEL_WORKITEM_SELECT_BUTTON);
		// Opens the work item picker and fetches the chosen item in the background.
		selectWorkItemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getWorkItem();
			}
		});
		
		return workItemGroup;
	}
	
	protected Composite createTemplateControls(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		// create controls for the subject
		Label templateSubjectLabel = new Label(composite, SWT.NONE);
		templateSubjectLabel.setText(Messages.TemplateTestDialog_LABEL_TEMPLATE_SUBJECT);
		
		// Starts as a hidden, empty link; generateOutput fills it with an error count, and
		// hovering it shows the detailed list.
		fSubjectErrorMessage = new Hyperlink(composite, SWT.NONE);
		fSubjectErrorMessage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		fSubjectErrorMessage.setUnderlined(true);
		fSubjectErrorMessage.setText(""); //$NON-NLS-1$
		fSubjectErrorMessage.setVisible(false);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.BEGINNING).applyTo(fSubjectErrorMessage);
		// mapElement returns a fresh object for any position so the tooltip always has an element,
		// and getMarkup reads fSubjectExceptions at hover time, so it reflects the latest
		// generation.
		new TooltipSupport(fSubjectErrorMessage, true, false) {
			@Override
			protected Object mapElement(int x, int y) {
				return new Object();
			}

			@Override
			protected String getMarkup(Object element, boolean isFocus) {
				return errorListToHtml(fSubjectExceptions);
			}
		};
		
		fTemplateSubjectText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		fTemplateSubjectText.setFont(JFaceResources.getTextFont());
		fTemplateSubjectText.setText(fTemplateSubject);
		// The subject box is at least two text lines high.
		int minHeight = Utils.convertHeightInCharsToPixels(fTemplateSubjectText, 2);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(SWT.DEFAULT, minHeight).applyTo(fTemplateSubjectText);
		
		// create controls for the body
		Label templateBodyLabel = new Label(composite, SWT.NONE);
		templateBodyLabel.setText(Messages.TemplateTestDialog_LABEL_TEMPLATE_BODY);
		
		fBodyErrorMessage = new Hyperlink(composite, SWT.NONE);
		fBodyErrorMessage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		fBodyErrorMessage.setUnderlined(true);
		fBodyErrorMessage.setText(""); //$NON-NLS-1$
		fBodyErrorMessage.setVisible(false);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.BEGINNING).applyTo(fBodyErrorMessage);
		// Same hover wiring as for the subject, reading fBodyExceptions instead.
		new TooltipSupport(fBodyErrorMessage, true, false) {
			@Override
			protected Object mapElement(int x, int y) {
				return new Object();
			}

			@Override
			protected String getMarkup(Object element, boolean isFocus) {
				return errorListToHtml(fBodyExceptions);
			}
		};
		
		// The body editor takes the remaining height of the template column.
		fTemplateText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		fTemplateText.setFont(JFaceResources.getTextFont());
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(fTemplateText);
		fTemplateText.setText(fTemplateBody);
		
		return composite;
	}

	protected Composite createOutputControls(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
		
		// create controls for the subject
		Label templateSubjectLabel = new Label(composite, SWT.NONE);
		templateSubjectLabel.setText(Messages.TemplateTestDialog_LABEL_OUTPUT_SUBJECT);
		
		// Read-only output area; generateOutput writes the rendered subject here with normalized
		// newlines.
		fOutputSubjectText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		fOutputSubjectText.setFont(JFaceResources.getTextFont());
		fOutputSubjectText.setEditable(false);
		int minHeight = Utils.convertHeightInCharsToPixels(fOutputSubjectText, 2);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(SWT.DEFAULT, minHeight).applyTo(fOutputSubjectText);
		
		// create controls for the body
		Label templateBodyLabel = new Label(composite, SWT.NONE);
		templateBodyLabel.setText(Messages.TemplateTestDialog_LABEL_OUTPUT_BODY);

		if (fTestHTML) {
			// HTML bodies are rendered in a Browser with JavaScript disabled, starting from a
			// blank page coloured like the widget background.
			fOutputBrowser = new Browser(composite, SWT.BORDER);
			fOutputBrowser.setJavascriptEnabled(false);
			fOutputBrowser.setText(createEmptyHTMLDocument());
			fOutputBrowser.addLocationListener(new LocationListener() {
				@Override
				public void changing(LocationEvent event) {
					// only allow local content being shown
					if (!event.location.startsWith("about:")) { //$NON-NLS-1$
						event.doit = false;
					}
				}
				@Override
				public void changed(LocationEvent event) {
				}
			});
			GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(fOutputBrowser);
		}
		else {
			// Plain-text bodies go to a read-only Text widget instead; only one of fOutputBrowser
			// and fOutputText is created per dialog.
			fOutputText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
			fOutputText.setFont(JFaceResources.getTextFont());
			fOutputText.setEditable(false);
			GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(fOutputText);
		}
		
		return composite;
	}
	
	/**
	 * Creates and returns the subject template test instance
	 */
	protected abstract TemplateTestInstance createSubjectTestInstance();
	/**
	 * Creates and returns the body template test instance
	 */
	protected abstract TemplateTestInstance createBodyTestInstance();
	
	/**
	 * Evaluates both templates against the selected work item, then shows the results and error
	 * links; without a work item it only sets an error message.
	 */
	protected void generateOutput() {
		// Clears a message left over from a previous attempt.
		setErrorMessage(null);
		
		if (this.fSelectedWorkItem == null) {
			setErrorMessage(Messages.TemplateTestDialog_ERROR_NO_WORKITEM_SELECTED);
			return;
		}
		
		// Both test instances are built on the calling thread before the work is forked.
		final TemplateTestInstance testInstanceSubject = createSubjectTestInstance();
		final TemplateTestInstance testInstanceBody = createBodyTestInstance();
		
		try {
			run(new IRunnableWithProgress() {
				TemplateEvaluationResult subjectOutput;
				TemplateEvaluationResult bodyOutput;
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					// Ten progress units, five for each template.
					SubMonitor subMon = SubMonitor.convert(monitor, Messages.TemplateTestDialog_MESSAGE_GENERATING_OUTPUT, 10);
					IEmailTemplateClient emailClient = (IEmailTemplateClient) fTeamRepository.getClientLibrary(IEmailTemplateClient.class);
					try {
						// If the subject call throws, the body is not generated and the exception
						// is reported through InvocationTargetException.
						this.subjectOutput = emailClient.generateOutputForTemplate(testInstanceSubject, subMon.newChild(5));
						this.bodyOutput = emailClient.generateOutputForTemplate(testInstanceBody, subMon.newChild(5));
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					} finally {
						if (monitor != null)
							monitor.done();
					}
					
					// Widget updates must run on the UI thread, so the results cross over in
					// subjectOutput and bodyOutput and are applied with syncExec.
					Display.getDefault().syncExec(new Runnable() {	
						public void run() {
							fSubjectExceptions = subjectOutput.getErrors();
							fBodyExceptions = bodyOutput.getErrors();
							fOutputSubjectText.setText(EmailTemplate.normalizeNewLineCharacter(subjectOutput.getString()));
							
							if (fTestHTML) {
								fOutputBrowser.setText(bodyOutput.getString());
							}
							else {
								fOutputText.setText(EmailTemplate.normalizeNewLineCharacter(bodyOutput.getString()));
							}
							
							// The title-area message flags an error if either template produced
							// any.
							if (!fSubjectExceptions.isEmpty() || !fBodyExceptions.isEmpty())
								setErrorMessage(Messages.TemplateTestDialog_MESSAGE_ERROR_IN_TEMPLATE);
							
							if (fSubjectExceptions.size() > 0) {
								fSubjectErrorMessage.setVisible(true);
								int noErrors = fSubjectExceptions.size();
								// Example: three subject errors give the multiple-errors text
								// bound to 3; exactly one gives the single-error text; none hides
								// and clears the link.
								if (noErrors > 1)
									fSubjectErrorMessage.setText(NLS.bind(Messages.TemplateTestDialog_MESSAGE_MULTIPLE_ERRORS_IN_TEMPLATE, noErrors));
								else
									fSubjectErrorMessage.setText(Messages.TemplateTestDialog_MESSAGE_SINGLE_ERROR_IN_TEMPLATE);
							}
							else {
								fSubjectErrorMessage.setVisible(false);
								fSubjectErrorMessage.setText(""); //$NON-NLS-1$
							}
							// Lays the parent out again so the link's new text length is taken
							// into account.
							fSubjectErrorMessage.getParent().layout();
							if (fBodyExceptions.size() > 0) {
								fBodyErrorMessage.setVisible(true);
								int noErrors = fBodyExceptions.size();
								if (noErrors > 1)
									fBodyErrorMessage.setText(NLS.bind(Messages.TemplateTestDialog_MESSAGE_MULTIPLE_ERRORS_IN_TEMPLATE, noErrors));
								else
									fBodyErrorMessage.setText(Messages.TemplateTestDialog_MESSAGE_SINGLE_ERROR_IN_TEMPLATE);
							}
							else {
								fBodyErrorMessage.setVisible(false);
								fBodyErrorMessage.setText(""); //$NON-NLS-1$
							}
							fBodyErrorMessage.getParent().layout();
						}
					});
				}
			});
		} catch (InvocationTargetException e) {
			// Repository failure: a generic message is shown and the cause is logged, while
			// earlier output stays as it was.
			setErrorMessage(Messages.TemplateTestDialog_ERROR_GENERATING_OUTPUT_FAILED);
			WorkItemIDEUIPlugin.getDefault().log(Messages.TemplateTestDialog_ERROR_GENERATING_OUTPUT_FAILED, e);
		} catch (InterruptedException e) {
			throw new AssertionError("As we don't throw InterruptedExceptions in the run method, we should not catch one"); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * Lets the user pick a work item in the project area and fetches its full profile in the
	 * background; a cancelled picker returns null and leaves the current selection untouched.
	 */
	protected void getWorkItem() {
		final IWorkItemHandle workItemHandle = WorkItemSelectionDialog.getWorkItem(getShell(), fProjectAreaHandle);
		if (workItemHandle != null) {
			try {
				run(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						try {
							SubMonitor progress = SubMonitor.convert(monitor, Messages.TemplateTestDialog_MESSAGE_FETCHING_WORKITEM, 1);
							// Uses the client of the repository the handle came from, not the
							// dialog's fTeamRepository.
							IAuditableClient client = (IAuditableClient)((ITeamRepository) workItemHandle.getOrigin()).getClientLibrary(IAuditableClient.class);
							// Assigned from the worker thread; the label update below reads it
							// inside syncExec.
							fSelectedWorkItem = (IWorkItemHandle) client.fetchCurrentAuditable(workItemHandle, IWorkItem.FULL_PROFILE, progress.newChild(1));
						
							Display.getDefault().syncExec(new Runnable() {	
								public void run() {
									fSummaryLabel.setText(labelProvider.getText(fSelectedWorkItem));
									fSummaryImage.setImage(labelProvider.getImage(fSelectedWorkItem));
									fSummaryLabel.getParent().layout();
								}
							});
							
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						} finally {
							if (monitor != null)
								monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				setErrorMessage(Messages.TemplateTestDialog_ERROR_FETCHING_WORKITEM_FAILED);
				WorkItemIDEUIPlugin.getDefault().log(Messages.TemplateTestDialog_ERROR_FETCHING_WORKITEM_FAILED, e);
			} catch (InterruptedException e) {
				throw new AssertionError("As we don't throw InterruptedExceptions in the run method, we should not catch one"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Opens the repository contributor picker for a single contributor, resolves the chosen handle
	 * with the default contributor profile in the background, and adds it to the cache and the
	 * combo.
	 */
	private void getContributor(final ComboViewer combo, final List<CachedContributor> list) {
		
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(getShell(), fTeamRepository, Collections.EMPTY_LIST, false);
		
		if (dialog.open() == Window.OK) {
			final IContributorHandle handle = (IContributorHandle) dialog.getFirstResult();
			
			try {
				run(new IRunnableWithProgress() {
					IContributor contributor;
					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						SubMonitor progress = SubMonitor.convert(monitor, Messages.TemplateTestDialog_MESSAGE_FETCHING_CONTRIBUTOR, 1);
						IAuditableClient auditableClient = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
						try {
							this.contributor = (IContributor)auditableClient.resolveAuditable(handle, ItemProfile.CONTRIBUTOR_DEFAULT, progress.newChild(1));
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						} finally {
							if (monitor != null)
								monitor.done();
						}
						Display.getDefault().syncExec(new Runnable() {	
							public void run() {
								CachedContributor c = CachedContributor.createFromContributor(contributor);
								// Worked example: with cached A, B, C, D and a new E, D is removed
								// from both the list and the combo, and E goes before the list's
								// last entry and into the combo at that same index, right before
								// the trailing more entry; the cache stays at four. A contributor
								// already cached is only selected.
								if (!list.contains(c)) {
									if (list.size() > 3)
										combo.remove(list.remove(list.size() - 1));
									list.add(list.size() - 1, c);
									combo.insert(c, list.size() - 1);
								}
								combo.setSelection(new StructuredSelection(c));
							}
						});
					}
				});
			} catch (InvocationTargetException e) {
				setErrorMessage(Messages.TemplateTestDialog_ERROR_FETCHING_CONTRIBUTOR_FAILED);
				WorkItemIDEUIPlugin.getDefault().log(Messages.TemplateTestDialog_ERROR_FETCHING_CONTRIBUTOR_FAILED, e);
			} catch (InterruptedException e) {
				throw new AssertionError("As we don't throw InterruptedExceptions in the run method, we should not catch one"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Fills the combo with the cached contributors followed by a more-contributors string entry,
	 * and wires that entry to the contributor picker.
	 */
	protected void setUpComboViewer(final ComboViewer combo, final List<CachedContributor> list) {
		combo.add(list.toArray());
		final String getMore = Messages.TemplateTestDialog_LABEL_MORE_CONTRIBUTORS;
		combo.add(getMore);
		
		combo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object selectedElement = selection.getFirstElement();
				// Picking the more entry restores the previously remembered contributor as the
				// visible selection and then opens the picker; any other pick is remembered in the
				// combo's data.
				if (selectedElement != null && selectedElement.equals(getMore)) {
					combo.setSelection(new StructuredSelection(combo.getData(LAST_SELECTED_CONTRIBUTOR)));
					getContributor(combo, list);
				}
				else {
					combo.setData(LAST_SELECTED_CONTRIBUTOR, selectedElement);
				}
			}
		});
		
		// Preselects the first cached contributor; when called from restoreSettingsSync the list
		// holds at least one entry.
		if (!list.isEmpty())
			combo.setSelection(new StructuredSelection(list.get(0)));
	}
	
	/**
	 * Builds the HTML for an error tooltip; a null or empty list gives an empty string, so nothing
	 * is shown.
	 */
	private static String errorListToHtml(List<TemplateErrorInfo> errors) {
		if (errors == null || errors.size() == 0)
			return ""; //$NON-NLS-1$
		
		StringBuffer hoverContent = new StringBuffer();
		
		hoverContent.append("<html>\n<head>\n<style type=\"text/css\">\n"); //$NON-NLS-1$
		hoverContent.append("body { overflow: auto; margin: 0; }\n"); //$NON-NLS-1$
		hoverContent.append("h {padding-top:5px;"); //$NON-NLS-1$
		hoverContent.append("font-weight:bold;" ); //$NON-NLS-1$
		hoverContent.append("font-family:'IBM Plex Sans', 'Helvetica Neue', Arial, sans-serif;}\n" ); //$NON-NLS-1$
		hoverContent.append(".errorSection {"); //$NON-NLS-1$
		hoverContent.append("font-family:'IBM Plex Sans', 'Helvetica Neue', Arial, sans-serif;"); //$NON-NLS-1$
		hoverContent.append(" font-size: 8pt;");
		hoverContent.append(" font-weight: normal;");
		hoverContent.append(" }\n" ); //$NON-NLS-1$
		hoverContent.append("</style>\n</head>\n<body>"); //$NON-NLS-1$

		hoverContent.append("<h>"); //$NON-NLS-1$
		// The header wording depends on the count; for example, two errors bind 2 into the long
		// multiple-errors message.
		if (errors.size() == 1)
			hoverContent.append(Messages.TemplateTestDialog_MESSAGE_SINGLE_ERROR_IN_TEMPLATE_LONG);
		else
			hoverContent.append(NLS.bind(Messages.TemplateTestDialog_MESSAGE_MULTIPLE_ERRORS_IN_TEMPLATE_LONG, errors.size()));
		hoverContent.append("</h><br /><br />"); //$NON-NLS-1$
		hoverContent.append("<div class=\"errorSection\">"); //$NON-NLS-1$
		
		// Each error gets a rule, its exception type in bold, an optional position suffix after a
		// dash, and its message.
		for (TemplateErrorInfo e : errors) {
			hoverContent.append("<hr />"); //$NON-NLS-1$
			hoverContent.append("<b>"); //$NON-NLS-1$
			hoverContent.append(e.getExceptionTypeName());
			hoverContent.append("</b>"); //$NON-NLS-1$
			if (e.hasPositionInfo()) {
				hoverContent.append(" - "); //$NON-NLS-1$
				hoverContent.append(e.getPositionInfo());
			}
			hoverContent.append("<br /><br />"); //$NON-NLS-1$
			
			// The message is escaped as plain text, so characters such as a less-than sign show
			// literally instead of being read as markup.
			hoverContent.append(XMLString.createFromPlainText(e.getInfo()).getXMLText());
		}
	

		hoverContent.append("</div></body></html>"); //$NON-NLS-1$
		
		return hoverContent.toString();
	}
	
	@Override
	public boolean close() {
		// Settings are saved before super.close disposes the shell, because the size is read from
		// it.
		saveSettings();
		return super.close();
	}
	
	protected void saveSettings() {
		IDialogSettings settings = getDialogSettings();
		settings.put(X_SIZE_SETTINGS_KEY, getShell().getSize().x);
		settings.put(Y_SIZE_SETTINGS_KEY, getShell().getSize().y);
		// The project area is recorded so restoreSettingsSync can tell whether the stored work
		// item and recipients still apply.
		settings.put(PROJECT_AREA_KEY, fProjectAreaHandle.getItemId().getUuidValue());
		if (fSelectedWorkItem != null)
			settings.put(WORKITEM_SETTINGS_KEY, fSelectedWorkItem.getItemId().getUuidValue());
		else
			settings.put(WORKITEM_SETTINGS_KEY, ""); //$NON-NLS-1$
		
		int index = 0;
		settings.put(RECIPIENTS_COUNT_SETTINGS_KEY, fCachedRecipients.size());
		for (CachedContributor c : fCachedRecipients) {
			// Example: the third cached recipient is stored as its id and name under
			// RECIPIENTS_SETTINGS_KEY with suffix 2; restore reads the id back from index 0 and
			// the name from index 1.
			settings.put(RECIPIENTS_SETTINGS_KEY + index, new String[] {c.fID, c.fName});
			index++;
		}
	}
	
	/**
	 * Returns false only when a stored project area UUID exists and equals the current one; a
	 * missing or empty value counts as changed.
	 */
	protected boolean hasProjectAreaChanged() {
		IDialogSettings settings = getDialogSettings();
		String projectAreaUUID = settings.get(PROJECT_AREA_KEY);
		if (projectAreaUUID != null && projectAreaUUID.length() > 0) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
			if (projectAreaHandle.getItemId().equals(this.fProjectAreaHandle.getItemId()))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Runs restoreSettingsSync through run so the fetch shows progress; a repository failure
	 * becomes a title-area error and is logged.
	 */
	private void restoreSettings() {
		try {
			run(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					try {
						restoreSettingsSync(monitor);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
					finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			setErrorMessage(Messages.TemplateTestDialog_ERROR_RESTORING_SETTINGS_FAILED);
			WorkItemIDEUIPlugin.getDefault().log(Messages.TemplateTestDialog_ERROR_RESTORING_SETTINGS_FAILED, e);
		} catch (InterruptedException e) {
			throw new AssertionError("As we don't throw InterruptedExceptions in the run method, we should not catch one"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Two progress units: one for the work item fetch, one reported after the recipient block.
	 * Meant for the worker thread of run; widget updates go through syncExec.
	 */
	protected void restoreSettingsSync(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor subMon = SubMonitor.convert(monitor, Messages.TemplateTestDialog_MESSAGE_RESTORING_SETTINGS, 2);
		
		// The stored work item and recipients are used only for the same project area; otherwise
		// the cache stays empty and receives the logged-in user below.
		if (!hasProjectAreaChanged()) {
			IDialogSettings settings = getDialogSettings();
			String workItemUUID = settings.get(WORKITEM_SETTINGS_KEY);
			if (workItemUUID != null && workItemUUID.length() > 0) {
				try {
					// Rebuilds a handle from the stored UUID and fetches the current state with
					// the default profile.
					final IWorkItemHandle itemHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemUUID), null);
					this.fSelectedWorkItem = (IWorkItemHandle)fItemClient.fetchCurrentAuditable(itemHandle, IWorkItem.DEFAULT_PROFILE, subMon.newChild(1));
					
					Display.getDefault().syncExec(new Runnable() {	
						public void run() {
							fSummaryLabel.setText(labelProvider.getText(fSelectedWorkItem));
							fSummaryImage.setImage(labelProvider.getImage(fSelectedWorkItem));
							fSummaryLabel.getParent().layout();
						}
					});
				} catch (TeamRepositoryException e) {
					// the stored work item could not be fetched, continue without it
				} 
			}
			
			try {
				// getInt throws NumberFormatException when the count key was never written, which
				// the catch below absorbs.
				int count = settings.getInt(RECIPIENTS_COUNT_SETTINGS_KEY);
				for (int i = 0; i < count; i++) {
					String[] contributor = settings.getArray(RECIPIENTS_SETTINGS_KEY + i);
					// The stored array holds the id first and the name second, matching
					// saveSettings, while the constructor takes the name first.
					fCachedRecipients.add(new CachedContributor(contributor[1], contributor[0]));
				}
			} catch (NumberFormatException e) {
				// no recipient count stored, continue without cached recipients
			}
		}
		
		subMon.worked(1);
		
		// Seeds the cache with the current user when nothing was restored, so the combo always has
		// a contributor to preselect.
		if (fCachedRecipients.isEmpty()) {
			fCachedRecipients.add(0, CachedContributor.createFromContributor(fTeamRepository.loggedInContributor()));
		}
		
		// The combo is set up here, after the cache is final, not while the controls are created.
		Display.getDefault().syncExec(new Runnable() {	
			public void run() {
				setUpComboViewer(fRecipientNameCombo, fCachedRecipients);
			}
		});
		
	}
	
	/**
	 * The subject has its newline characters removed, whereas getTemplateBody only normalizes
	 * them.
	 */
	public String getTemplateSubject() {
		return EmailTemplate.eliminateNewLineCharacters(fTemplateSubject);
	}
	
	public String getTemplateBody() {
		return EmailTemplate.normalizeNewLineCharacter(fTemplateBody);
	}
	
	/**
	 * Builds a contributor handle from the cached UUID without fetching; it expects the combo's
	 * selection to be a CachedContributor.
	 */
	protected IContributorHandle getSelectedRecipient() {
		StructuredSelection selection = (StructuredSelection)fRecipientNameCombo.getSelection();
		CachedContributor c = (CachedContributor)selection.getFirstElement();
		return (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(c.fID), null);
	}
	
	/**
	 * Returns the chosen relation, which is OWNER unless the user changed it.
	 */
	protected Recipient.Relation getSelectedRecipientRelation() {
		StructuredSelection selection = (StructuredSelection)fRecipientRelationCombo.getSelection();
		return (Recipient.Relation)selection.getFirstElement();
	}
	
	/**
	 * Returns this dialog's section of the plugin dialog settings, adding the section when it is
	 * absent.
	 */
	protected IDialogSettings getDialogSettings() {
		IDialogSettings settings = WorkItemIDEUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS);
		if (settings == null) {
			settings = WorkItemIDEUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS);
		}
		return settings;
	}
	
	/**
	 * ProgressMonitorPart implements IProgressMonitor, so the bar itself serves as the monitor.
	 */
	private IProgressMonitor getProgressMonitor() {
		return fProgressBar;
	}

	/**
	 * Formats the system widget background colour as a CSS rgb value; for example, red 240, green
	 * 240 and blue 240 give rgb(240,240,240).
	 */
	private String getDisabledWidgetColorString() {
		Color color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		StringBuffer rgb = new StringBuffer();
		rgb.append("rgb("); //$NON-NLS-1$
		rgb.append(color.getRed());
		rgb.append(","); //$NON-NLS-1$
		rgb.append(color.getGreen());
		rgb.append(","); //$NON-NLS-1$
		rgb.append(color.getBlue());
		rgb.append(")"); //$NON-NLS-1$
		return rgb.toString();
	}
	
	/**
	 * Blank page whose background matches the widget background, shown before any output is
	 * generated.
	 */
	private String createEmptyHTMLDocument() {
		StringBuffer html = new StringBuffer();
		html.append("<html><head><style type=\"text/css\">"); //$NON-NLS-1$
		html.append("body {background-color:"); //$NON-NLS-1$
		html.append(getDisabledWidgetColorString());
		html.append("; }"); //$NON-NLS-1$
		html.append("</style></head><body></body></html>"); //$NON-NLS-1$
		return html.toString();
	}
	
	/**
	 * Runs the runnable on a forked ModalContext thread while the UI keeps dispatching events;
	 * aboutToStart locks the dialog first, and the finally block always calls stopped, even when
	 * the runnable throws.
	 */
	protected void run(IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		Map<String, Object> state = aboutToStart(true);
		try {
	        ModalContext.run(
	        	runnable,
	        	true, 
	        	getProgressMonitor(),
	            getShell().getDisplay());
		} finally {
			stopped(state);
		}
	}
	
	/**
	 * Marks an operation as active, records focus and enable state, shows a wait cursor on all
	 * shells, disables the dialog area and the Generate and Apply buttons, and makes Cancel the
	 * operation's cancel trigger.
	 */
	private Map<String, Object> aboutToStart(boolean enableCancelButton) {
		fActiveRunningOperation = true;
		savedState = new HashMap<String, Object>(10);

        if (getShell() != null) {
            // Save focus control
            Control focusControl = getShell().getDisplay().getFocusControl();
            // Only focus that lies inside this dialog's shell is remembered.
            if (focusControl != null && focusControl.getShell() != getShell()) {
                focusControl = null;
            }
            if (focusControl != null) {
                savedState.put("focus", focusControl); //$NON-NLS-1$
            }
            // Set the busy cursor to all shells.
            Display d = getShell().getDisplay();
            waitCursor = new Cursor(d, SWT.CURSOR_WAIT);
            setDisplayCursor(waitCursor);
            
            // ControlEnableState records each control's enabled flag before disabling it, so
            // stopped can restore exactly the earlier state.
            savedState.put("enableState", ControlEnableState.disable(dialogArea)); //$NON-NLS-1$

    		getButton(GENERATE_ID).setEnabled(false);
    		getButton(REPLACE_ID).setEnabled(false);
	
            // Set the arrow cursor to the cancel component.
            Button cancelButton = getButton(CANCEL_ID);
            // Cancel keeps an arrow cursor so it visibly stays clickable while everything else
            // shows the wait cursor.
            arrowCursor = new Cursor(d, SWT.CURSOR_ARROW);
            cancelButton.setCursor(arrowCursor);
            cancelButton.setEnabled(true);
            fProgressBar.attachToCancelComponent(cancelButton);
            fProgressBar.setVisible(true);
        }
        return savedState;
	}
	
	/**
	 * Reverses aboutToStart when the shell still exists; the active flag is cleared in every case.
	 */
	private void stopped(Map<String, Object> savedState) {
		if (getShell() != null && !getShell().isDisposed()) {
			Button cancelButton = getButton(CANCEL_ID);
			fProgressBar.setVisible(false);
			fProgressBar.removeFromCancelComponent(cancelButton);
			setDisplayCursor(null);
			cancelButton.setCursor(null);
			// Both cursors were created by aboutToStart and belong to this dialog, so they are
			// disposed here and created again on the next run.
			waitCursor.dispose();
			waitCursor = null;
			arrowCursor.dispose();
			arrowCursor = null;
			((ControlEnableState) savedState.get("enableState")).restore();//$NON-NLS-1$

			getButton(GENERATE_ID).setEnabled(true);
			getButton(REPLACE_ID).setEnabled(true);
			
			cancelButton.setEnabled(true);
			// Focus goes back to the remembered control unless that control was disposed in the
			// meantime.
			Control focusControl = (Control) savedState.get("focus");//$NON-NLS-1$
			if (focusControl != null && !focusControl.isDisposed()) {
				focusControl.setFocus();
			}
		}
		fActiveRunningOperation = false;
	}
	
	/**
	 * Applies the cursor to every shell of the display; null resets each shell to its default
	 * cursor.
	 */
	private void setDisplayCursor(Cursor c) {
		Shell[] shells = getShell().getDisplay().getShells();
		for (int i = 0; i < shells.length; i++) {
			shells[i].setCursor(c);
		}
	}
}
