/*
 * A resizable JFace dialog that lets the user pick an icon from a process container's attachments
 * and returns the choice as a relative attachment URI through getIconUrl. Only attachments whose
 * path starts with the provider's icon prefix and ends in a known image extension are offered.
 * createDialogArea builds an optional upper part, then a preview label, a clear button, a table
 * and upload, remove and download buttons, all acting on one shared attachments working copy.
 * Selecting a row rewrites fIconUrl, refreshes the preview and tells subclasses through
 * iconChanged. A working-copy listener, removed in close, reloads the table shortly after icon
 * attachments change. The nested ModeledElementIdSelectionDialog drops the icon part and asks
 * instead for an id and an optional name, checked by a validator.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Extends ValidationDialog, whose validation status decides in createButtonBar whether OK starts
 * enabled; subclasses hook in through createUpperDialogPart, createIconDialogPart, iconChanged and
 * isValidIcon.
 */
public class ProcessAttachmentIconSelectionDialog extends ValidationDialog {

    private Label fIcon;
    private TableViewer fIconViewer;
    /**
     * Handles listed in the table, rebuilt by populateIconViewer from every attachment with the
     * icon prefix and a valid extension; the content provider returns this set whatever the
     * viewer's input is.
     */
    private ItemHandleAwareHashSet<IProcessAttachmentHandle> fFiles;
    private final IPrefixProvider fPrefixProvider;
    /**
     * When this is null, initializeUI returns at once, so the working copy is not loaded there.
     */
    ResourceManager fResourceManager;

    /**
     * Relative process-attachment URI of the chosen icon, or null for none; written by the
     * constructor, a table click, the clear button and each deletion.
     */
    private String fIconUrl;
    private final String fTitle;
    /**
     * A single listener instance, so the object added in createIconDialogPart is the same one
     * removed in initializeUI and close.
     */
    private final IWorkingCopyListener fIconListener = new MinimalisticIconListener();
    private static final String NAME_LABEL = Messages.ProcessAttachmentIconSelectionDialog_NAME_LABEL;
    private static final String ICON_LABEL = Messages.ProcessAttachmentIconSelectionDialog_ICON_LABEL;
    /**
     * getInitialSize clamps the dialog to 350..600 pixels wide and 150..600 pixels high.
     */
    private static int LOWER_BOUND_X = 350; // This is the minimum size for the dialog
    private static int LOWER_BOUND_Y = 150;
    private static int UPPER_BOUND_X = 600; // This is the maximum size for the dialog
    private static int UPPER_BOUND_Y = 600;
    private Button fClearIcon;

    private IProcessAttachmentsWorkingCopy fWorkingCopy;
    /**
     * Handles of every attachment under the icon prefix, with no extension check; rebuilt by
     * initializeUI.
     */
    private Set<IProcessAttachmentHandle> fIcons = new ItemHandleAwareHashSet<IProcessAttachmentHandle>();
    private Action fAddAttachmentAction;
    private Action fDeleteAttachmentAction;
    private Action fDownloadAttachmentAction;
    private Button fDownloadIconButton;
    private Button fDeleteIconButton;
    private Button fUploadIconButton;
    /**
     * Form parts asked in DeleteAttachmentAction whether an icon path is in use; never null after
     * construction, and empty means deletions never warn.
     */
    private List<WITeamFormPart> fTeamFormPartsInSameAspectEditor;

    private Composite fIconPickerArea;
    private Label fIconLabel;
    private Table fIconTable;

    /**
     * Lower-case extensions without the dot; isValidIcon compares exactly, so "a.PNG" is not
     * accepted.
     */
    public static final Set<String> VALID_IMAGE_EXTENSIONS = new HashSet<String>();

    static {
        VALID_IMAGE_EXTENSIONS.add("jpg"); //$NON-NLS-1$
        VALID_IMAGE_EXTENSIONS.add("jpeg"); //$NON-NLS-1$
        VALID_IMAGE_EXTENSIONS.add("ico"); //$NON-NLS-1$
        VALID_IMAGE_EXTENSIONS.add("gif"); //$NON-NLS-1$
        VALID_IMAGE_EXTENSIONS.add("tif"); //$NON-NLS-1$
        VALID_IMAGE_EXTENSIONS.add("tiff"); //$NON-NLS-1$
        VALID_IMAGE_EXTENSIONS.add("bmp"); //$NON-NLS-1$
        VALID_IMAGE_EXTENSIONS.add("gif"); //$NON-NLS-1$
        VALID_IMAGE_EXTENSIONS.add("png"); //$NON-NLS-1$
    };

    /**
     * With no associated form parts, the usage list is empty and deletions skip the in-use
     * warning; SWT.RESIZE lets the table grow with the shell.
     */
    protected ProcessAttachmentIconSelectionDialog(Shell parentShell, String title, String iconUrl,
            IPrefixProvider prefixProvider, ResourceManager resourceManager) {
        super(parentShell, resourceManager);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fTitle = title;
        fPrefixProvider = prefixProvider;
        fResourceManager = resourceManager;
        fIconUrl = iconUrl;
        fTeamFormPartsInSameAspectEditor = new ArrayList<WITeamFormPart>();
    }

    /**
     * Sets the number of icons to show in the table. Note that the size of the table does not change
     * if you change this number after creation of the dialog, only the height hint is changed.
     *
     * @param iconsToShow
     */
    protected void setIconTableHeight(int iconsToShow) {
        // The guard matters when a subclass draws no icon part, as ModeledElementIdSelectionDialog
        // does: the table is then null and the call does nothing.
        if (fIconTable != null && !fIconTable.isDisposed()) {
            GridData d = (GridData) fIconTable.getLayoutData();
            // For example, an item height of 18 pixels and 8 icons gives a hint of 144; only the
            // hint changes, and the table resizes on the next layout.
            d.heightHint = fIconTable.getItemHeight() * iconsToShow;
        }
    }

    /**
     * Same as the shorter constructor, but keeps the caller's form parts for the in-use check; a
     * null list becomes an empty one so the deletion loop can iterate.
     */
    protected ProcessAttachmentIconSelectionDialog(Shell parentShell, String title, String iconUrl,
            IPrefixProvider prefixProvider, ResourceManager resourceManager,
            List<WITeamFormPart> associatedTeamFormParts) {
        super(parentShell, resourceManager);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fTitle = title;
        fPrefixProvider = prefixProvider;
        fResourceManager = resourceManager;
        fIconUrl = iconUrl;
        if (associatedTeamFormParts != null) {
            fTeamFormPartsInSameAspectEditor = associatedTeamFormParts;
        } else {
            fTeamFormPartsInSameAspectEditor = new ArrayList<WITeamFormPart>();
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(fTitle);
    }

    @Override
    protected Point getInitialSize() {
        // Example: a computed size of 300 x 100 gives max(320, 350) = 350, then min(370, 600) =
        // 370 wide, and max(100, 150) = 150 high; a width of 700 ends at 600.
        Point initialSize = super.getInitialSize();
        int x = Math.max(initialSize.x + 20, LOWER_BOUND_X);
        // The 20 pixels are added a second time here, after the lower bound has been applied.
        x = Math.min(x + 20, UPPER_BOUND_X);
        int y = Math.max(initialSize.y, LOWER_BOUND_Y);
        y = Math.min(y, UPPER_BOUND_Y);
        return new Point(x, y);
    }

    /**
     * Called at the end of createIconViewer; createIconDialogPart then reads these actions' texts
     * for its buttons, so the actions must exist before the buttons are built.
     */
    private void createActions(final TableViewer tableViewer) {
        fAddAttachmentAction = new AddAttachmentAction();
        fDeleteAttachmentAction = new DeleteAttachmentAction();
        fDownloadAttachmentAction = new DownloadAttachmentAction();
    }

    /**
     * Uploads new icons through AspectEditorUtil into the same working copy, using the provider's
     * icon prefix; the listener then reloads the table.
     */
    private class AddAttachmentAction extends Action {
        public AddAttachmentAction() {
            setText(Messages.ProcessAttachmentIconSelectionDialog_ADD_ICONS);
        }

        @Override
        public void run() {
            try {
                AspectEditorUtil.addProcessAttachement(fIconViewer.getControl().getShell(), fPrefixProvider
                        .getProcessContainer().getProcessAttachments(), fPrefixProvider.getIconPrefix());
            } catch (SWTException x) {
                // Unreadable or unsupported images are reported in a message box; any other SWT
                // error code is rethrown unchanged.
                switch (x.code) {
                    case SWT.ERROR_UNSUPPORTED_DEPTH:
                    case SWT.ERROR_IO:
                    case SWT.ERROR_INVALID_IMAGE:
                    case SWT.ERROR_UNSUPPORTED_FORMAT:
                        MessageBox mb = new MessageBox(fIconViewer.getControl().getShell(), SWT.OK);
                        mb.setText(Messages.ProcessAttachmentIconSelectionDialog_ERROR);
                        mb.setMessage(x.getMessage());
                        mb.open();
                        break;
                    default:
                        throw x;
                }
            }
        }
    }

    /**
     * Removes every selected attachment from the working copy, first asking for confirmation when
     * a form part reports the icon as used.
     */
    private class DeleteAttachmentAction extends Action {
        public DeleteAttachmentAction() {
            setText(Messages.ProcessAttachmentIconSelectionDialog_REMOVE_ICONS);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void run() {
            ISelection selection = fIconViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                for (Iterator e = ss.iterator(); e.hasNext();) {
                    IProcessAttachmentHandle attachmentHandle = (IProcessAttachmentHandle) e.next();
                    String usage = ""; //$NON-NLS-1$
                    // The usage text is the concatenation of the strings each non-null form part
                    // returns for this attachment's path; null parts are skipped.
                    for (int i = 0; i < fTeamFormPartsInSameAspectEditor.size(); i++) {
                        WITeamFormPart tfp = fTeamFormPartsInSameAspectEditor.get(i);
                        if (tfp != null) {
                            List<String> iconUsage = tfp.getIconUsage(fWorkingCopy.getPath(attachmentHandle));
                            for (int j = 0; j < iconUsage.size(); j++) {
                                usage += iconUsage.get(j);
                            }
                        }
                    }

                    // An empty usage string means no part uses the icon, so it is deleted without
                    // asking.
                    if (!usage.equals("")) { //$NON-NLS-1$
                        MessageBox mb = new MessageBox(fIconViewer.getControl().getShell(), SWT.YES | SWT.NO);
                        mb.setText(Messages.ProcessAttachmentIconSelectionDialog_ICON_IN_USE_TITLE);
                        mb.setMessage(NLS.bind(Messages.ProcessAttachmentIconSelectionDialog_ICON_IN_USE_TEXT, usage));
                        int response = mb.open();
                        if (response != SWT.YES) {
                            // Answering No skips only this attachment; the loop goes on with the
                            // rest of the selection.
                            continue;
                        }
                    }

                    // Each attachment actually deleted also clears the current icon choice,
                    // whether or not it was the chosen one; subclasses are notified before the
                    // working copy drops the attachment.
                    fIconUrl = null;
                    fIconViewer.setSelection(StructuredSelection.EMPTY);
                    setIcon(true);
                    fWorkingCopy.deleteAttachment(attachmentHandle);
                }
            }
        }
    }

    /**
     * Saves one attachment's content to a local file picked by the user, writing it in a
     * background job.
     */
    private class DownloadAttachmentAction extends Action {
        public DownloadAttachmentAction() {
            setText(Messages.ProcessAttachmentIconSelectionDialog_DOWNLOAD_ICONS);
            setToolTipText(Messages.ProcessAttachmentIconSelectionDialog_DOWNLOAD_ICONS_TOOLTIP);
        }

        @Override
        public void run() {
            ISelection selection = fIconViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                // Only the first selected element is used; the menu and button enable download
                // only for a single selection.
                final IProcessAttachmentHandle attachmentHandle = (IProcessAttachmentHandle) ss.getFirstElement();
                String path = fWorkingCopy.getPath(attachmentHandle);

                Shell shell = fIconViewer.getControl().getShell();
                // Prompt for destination
                FileDialog dialog = new FileDialog(shell, SWT.SAVE);
                // The save dialog is seeded from the attachment path, so "icons/bug.png" suggests
                // the name "bug.png" and the filter "*.png".
                Path filePath = new Path(path);
                dialog.setFileName(filePath.lastSegment());
                dialog.setFilterExtensions(new String[] { "*." + filePath.getFileExtension() }); //$NON-NLS-1$
                // Null means the user cancelled, and nothing is written.
                final String localFilePath = dialog.open();
                if (localFilePath != null) {
                    final File existing = new File(localFilePath);
                    // An existing file is overwritten only after the user confirms; cancelling
                    // ends the action.
                    if (existing.exists() && !(MessageDialog.openConfirm(shell,
                            Messages.ProcessAttachmentIconSelectionDialog_OVERWRITE_DIALOG_TITLE,
                            Messages.ProcessAttachmentIconSelectionDialog))) {
                        return;
                    }
                    // Save file
                    Job job = new Job(NLS.bind(Messages.ProcessAttachmentIconSelectionDialog_DOWNLOADING, path)) {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            // The old file is deleted first because createNewFile returns false
                            // when the file already exists.
                            if (existing.exists() && !existing.delete()) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                        NLS.bind(Messages.ProcessAttachmentIconSelectionDialog_FAILED_DELETE,
                                                localFilePath));
                            }
                            File localFile = new File(localFilePath);
                            try {
                                if (!localFile.createNewFile()) {
                                    return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                            NLS.bind(Messages.ProcessAttachmentIconSelectionDialog_FAILED_CREATE,
                                                    localFilePath));
                                }
                                // The stream is closed in the finally block even when retrieval
                                // throws, so the local file handle is released.
                                FileOutputStream stream = new FileOutputStream(localFile);
                                try {
                                    // The repository is taken from the handle's origin, and its
                                    // content manager streams the attachment's content into the
                                    // file.
                                    ITeamRepository repo = (ITeamRepository) attachmentHandle.getOrigin();
                                    IContentManager contentManager = repo.contentManager();
                                    contentManager.retrieveContent(
                                            fWorkingCopy.getContent(attachmentHandle), stream, monitor);
                                } finally {
                                    stream.close();
                                }
                            } catch (FileNotFoundException e) {
                                // Every failure becomes an ERROR status returned from the job
                                // instead of an exception, leaving the job framework to report it.
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                        NLS.bind(Messages.ProcessAttachmentIconSelectionDialog_FAILED_SAVE,
                                                localFilePath), e);
                            } catch (IOException e) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                        NLS.bind(Messages.ProcessAttachmentIconSelectionDialog_FAILED_SAVE,
                                                localFilePath), e);
                            } catch (TeamRepositoryException e) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                        NLS.bind(Messages.ProcessAttachmentIconSelectionDialog_FAILED_SAVE,
                                                localFilePath), e);
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // Marked as a user job so its progress is shown to the user.
                    job.setUser(true);
                    job.schedule();
                }
            }
        }
    }

    /**
     * A status with ERROR severity keeps OK disabled when the button bar is built;
     * ModeledElementIdSelectionDialogValidator is the implementation in this file.
     */
    public interface IDialogValidator {
        /**
         * Returns the current status.
         *
         * @return the current status
         */
        public IStatus isValid();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite allContent = new Composite(composite, SWT.NONE);
        // Two columns: labels on the left, fields and the icon picker on the right; subclass parts
        // must follow this grid.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 3;
        allContent.setLayout(layout);
        allContent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        createUpperDialogPart(allContent);

        // The icon part comes after the upper part so subclass fields such as name and id appear
        // above the picker.
        createIconDialogPart(allContent);

        // called once here, after all dialog parts have been created
        setIconTableHeight( 8 );

        // The error status area goes into the outer composite, below the two-column grid rather
        // than inside it.
        createErrorStatusDialogPart(composite);

        applyDialogFont(composite);

        return composite;
    }

    /**
     * Hides the part of the dialog that contains the icon picker.
     */
    protected void hideIconPicker() {
        // Zero size hints make the grid layout free the space; hiding the controls alone would
        // leave an empty gap.
        GridData gridData;
        fIconLabel.setVisible(false);
        gridData = GridDataFactory.fillDefaults().hint(0, 0).create();
        fIconLabel.setLayoutData(gridData);
        fIconPickerArea.setVisible(false);
        gridData = GridDataFactory.fillDefaults().hint(0, 0).create();
        fIconPickerArea.setLayoutData(gridData);
    }

    /**
     * Loads the icon handles and re-registers the listener; called by createIconDialogPart once
     * the viewer exists.
     */
    private void initializeUI() {

        if (fResourceManager == null)
            return;

        fWorkingCopy = fPrefixProvider.getProcessContainer().getProcessAttachments();
        // Removing before adding keeps the listener from being registered twice, since
        // createIconDialogPart has already added it.
        fWorkingCopy.removeWorkingCopyListener(fIconListener);
        fWorkingCopy.addWorkingCopyListener(fIconListener);
        IProcessAttachmentHandle[] handles = fWorkingCopy.getAttachments();
        fIcons = new ItemHandleAwareHashSet<IProcessAttachmentHandle>();
        for (IProcessAttachmentHandle handle : handles) {
            String path = fWorkingCopy.getPath(handle);
            // Unlike populateIconViewer, this keeps every path under the prefix without checking
            // the extension.
            if (path.startsWith(fPrefixProvider.getIconPrefix())) {
                fIcons.add(handle);
            }
        }

        // setInput on a disposed table would fail, so the input is set only while the control is
        // alive.
        if (!fIconViewer.getControl().isDisposed()) {
            fIconViewer.setInput(fIcons);
        }

    }

    private void hookContextMenu(final TableViewer tableViewer) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied each time it opens and refilled by the listener below, so its
        // entries always match the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                manager.add(new Separator("additions")); //$NON-NLS-1$
                IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
                // No selection offers only Add; one element offers Add, Remove and Download;
                // several offer only Remove.
                if (selection.size() == 0) {
                    // Just add the add action when there is no selection
                    manager.add(fAddAttachmentAction);
                } else if (selection.size() == 1) {
                    manager.add(fAddAttachmentAction);
                    fDeleteAttachmentAction.setEnabled(allInSelectionCanBeDeleted(selection));
                    manager.add(fDeleteAttachmentAction);
                    boolean enabled = true;
                    // A bare handle leaves download enabled; a full item enables it only when it
                    // has content.
                    if (selection.getFirstElement() instanceof IProcessAttachment) {
                        enabled = ((IProcessAttachment) selection.getFirstElement()).getContent() != null;
                    }
                    fDownloadAttachmentAction.setEnabled(enabled);
                    manager.add(fDownloadAttachmentAction);
                } else {
                    fDeleteAttachmentAction.setEnabled(allInSelectionCanBeDeleted(selection));
                    manager.add(fDeleteAttachmentAction);
                }
            }
        });
        Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
    }

    /**
     * Creates the part of the dialog above the icon picker. Subclasses may override this.
     *
     * @param parent
     */
    protected void createUpperDialogPart(Composite parent) {
        // does nothing
    }

    /**
     * Creates the icon picker part of the dialog, shown below the upper dialog part.
     *
     * @param parent
     */
    protected void createIconDialogPart(Composite parent) {

        // The label fills the left column and the picker area the right column of the parent's
        // two-column grid.
        fIconLabel = new Label(parent, SWT.NONE);
        fIconLabel.setText(Messages.ProcessAttachmentIconSelectionDialog_ICON);
        fIconLabel.setLayoutData(new GridData());
        fIconPickerArea = new Composite(parent, SWT.NONE);
        GridData data;
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        fIconPickerArea.setLayout(layout);
        fIconPickerArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        fIcon = new Label(fIconPickerArea, SWT.BORDER);
        data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // An 18-pixel wide label that previews the current icon on a white background.
        data.widthHint = 18;
        fIcon.setLayoutData(data);
        fIcon.setBackground(fIcon.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // Runs before fClearIcon exists; setIcon checks for null, so the initial image is set
        // without notifying subclasses.
        setIcon(false);
        fClearIcon = new Button(fIconPickerArea, SWT.FLAT);
        fClearIcon.setText(Messages.ProcessAttachmentIconSelectionDialog_CLEAR_ICON);
        fClearIcon.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing drops the URL and the table selection, then updates the preview and
                // notifies subclasses.
                fIconUrl = null;
                fIconViewer.setSelection(StructuredSelection.EMPTY);
                setIcon(true);
            }
        });
        fClearIcon.setLayoutData(new GridData());
        // The clear button is enabled only while an icon is chosen; setIcon keeps this in step
        // later.
        fClearIcon.setEnabled(fIconUrl != null);

        Composite viewer = new Composite(parent, SWT.NONE);
        viewer.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        // The table and its buttons span both columns and three rows of the parent grid.
        data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3);
        viewer.setLayoutData(data);
        // createIconViewer also creates the actions, which the buttons below read their texts
        // from.
        createIconViewer(viewer);
        // Registered on the working copy so that added or deleted icons refresh the table while
        // the dialog is open.
        fPrefixProvider.getProcessContainer().getProcessAttachments().addWorkingCopyListener(fIconListener);

        final Composite iconButtons = new Composite(viewer, SWT.NONE);
        iconButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        iconButtons.setLayout(GridLayoutFactory.fillDefaults().create());
        fUploadIconButton = new Button(iconButtons, SWT.FLAT);
        fUploadIconButton.setText(fAddAttachmentAction.getText());
        fUploadIconButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fAddAttachmentAction.run();
            }
        });
        fUploadIconButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        fUploadIconButton.setEnabled(true);
        fDeleteIconButton = new Button(iconButtons, SWT.FLAT);
        fDeleteIconButton.setText(fDeleteAttachmentAction.getText());
        fDeleteIconButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fDeleteAttachmentAction.run();
            }
        });
        fDeleteIconButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        // Remove and Download start disabled; the viewer's selection listener enables them when a
        // row is chosen.
        fDeleteIconButton.setEnabled(false);
        fDownloadIconButton = new Button(iconButtons, SWT.FLAT);
        fDownloadIconButton.setText(fDownloadAttachmentAction.getText());
        fDownloadIconButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fDownloadAttachmentAction.run();
            }
        });
        fDownloadIconButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        fDownloadIconButton.setEnabled(false);
        fDownloadIconButton.setToolTipText(fDownloadAttachmentAction.getToolTipText());

        // Runs after the viewer and buttons exist, since it fills the viewer and re-registers the
        // listener.
        initializeUI();
        hookContextMenu(fIconViewer);

    }

    /**
     * @see org.eclipse.jface.window.Window#createButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createButtonBar(Composite parent) {
        Control c = super.createButtonBar(parent);
        // The validator is checked once when the bar is built, so a dialog that starts invalid
        // opens with OK disabled.
        if (isValid().getSeverity() == IStatus.ERROR) {
            Button button = getButton(IDialogConstants.OK_ID);
            if (button != null && !button.isDisposed()) {
                button.setEnabled(false);
            }
        }
        return c;
    }

    /**
     * Sets the icon for the dialog by using the label provider of AspectEditorUtil. If an icon url
     * is present then this method tries to lookup the resource and create the image resource. If
     * that is not possible (because of invalid icon url or if the resource can't be found), then it
     * just sets an empty image.
     * 
     * @param notifyClient if this is set to true the client is notified that the changed happen
     *            (method iconChanged() is called).
     */
    private void setIcon(boolean notifyClient) {
        if (fIconUrl != null) {
            try {
                // The image is looked up from the URL; the runnable looks it up again, with no
                // callback, only while the label still exists, and any exception leaves the
                // previous image shown.
                fIcon.setImage(AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(), fIconUrl,
                        fResourceManager, new Runnable() {
                            public void run() {
                                if (fIcon != null && !fIcon.isDisposed()) {
                                    fIcon.setImage(AspectEditorUtil.getImage(fPrefixProvider.getProcessContainer(),
                                            fIconUrl, fResourceManager, null));
                                }
                            }
                        }));
            } catch (Exception e) {
                // ignore
            }
        } else {
            // With no URL the preview is emptied.
            fIcon.setImage(null);
        }
        if (fClearIcon != null && !fClearIcon.isDisposed()) {
            // Keeps the clear button enabled exactly when an icon is chosen.
            fClearIcon.setEnabled(fIconUrl != null);
        }
        if (notifyClient) {
            // Only user-driven changes pass true; the first call during construction passes false.
            iconChanged();
        }
    }

    /**
     * Is called after an the icon is changed (as a result of an selection event). Subclasses might
     * implement this method to get notified if the icon is changed.
     */
    protected void iconChanged() {
        // Subclasses might overwrite this
    }

    /**
     * Returns the relative attachment URI of the chosen icon, or null when none was chosen or it
     * was cleared.
     */
    public String getIconUrl() {
        return fIconUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#close()
     */
    @Override
    public boolean close() {
        // The listener is removed before closing so working-copy events no longer reach a disposed
        // dialog; the null check covers the subclass, which passes no provider.
        if (fPrefixProvider != null) {
            fPrefixProvider.getProcessContainer().getProcessAttachments().removeWorkingCopyListener(fIconListener);
        }
        return super.close();
    }

    private void createIconViewer(Composite parent) {
        // Builds the icon table, preselects the current icon and wires selection to both the
        // preview and the button states.
        fIconTable = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // Six rows to start; createDialogArea raises this to eight after all parts exist.
        gridData.heightHint = fIconTable.getItemHeight() * 6;
        fIconTable.setLayoutData(gridData);
        TableColumn c = new TableColumn(fIconTable, SWT.NONE);
        // A narrow first column for the image and a 150-pixel name column.
        c.setWidth(25);
        c.setResizable(true);

        c = new TableColumn(fIconTable, SWT.NONE);
        c.setWidth(150);
        c.setResizable(true);
        c.setText(NAME_LABEL);
        fIconViewer = new TableViewer(fIconTable);

        fIconViewer.setColumnProperties(new String[] { ICON_LABEL, NAME_LABEL });

        fIconViewer.setLabelProvider(new AspectEditorUtil.IconLabelProvider(fPrefixProvider, 1, 0, fResourceManager));
        fIconViewer.setContentProvider(new IStructuredContentProvider() {

            public Object[] getElements(Object inputElement) {
                // Reads fFiles directly, so the rows always come from the last populateIconViewer
                // run.
                return fFiles.toArray();
            }

            public void dispose() {

            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

            }

        });

        // Rows are ordered by AspectEditorUtil's attachment sorter rather than set order.
        fIconViewer.setSorter(new AspectEditorUtil.ProcessAttachmentSorter());
        // An SWT widget listener, so it reacts to user clicks; the programmatic setSelection calls
        // in this file do not rewrite fIconUrl through it.
        fIconViewer.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                IProcessAttachmentHandle img = (IProcessAttachmentHandle) ((IStructuredSelection) fIconViewer
                        .getSelection()).getFirstElement();
                if (img != null) {
                    try {
                        // The attachment path is turned into a relative process-attachment URI,
                        // the same form the preselection below compares against.
                        fIconUrl = ResourceLocation
                                .createRelativeProcessAttachmentURI(
                                        fPrefixProvider.getProcessContainer().getProcessAttachments().getPath(img))
                                .toString();
                    } catch (URISyntaxException uriException) {
                        // A path that cannot form a URI counts as no icon.
                        fIconUrl = null;
                    }
                } else {
                    fIconUrl = null;
                }
                setIcon(true);
            }
        });
        // The table must be filled before the current icon can be preselected below.
        populateIconViewer();

        if (fIconUrl != null) {
            try {
                // Each listed handle's URI is compared with fIconUrl, and a match is selected in
                // the table.
                for (IProcessAttachmentHandle file : fFiles) {
                    if (fIconUrl.equals(ResourceLocation.createRelativeProcessAttachmentURI(fPrefixProvider
                            .getProcessContainer().getProcessAttachments().getPath(file))
                            .toString())) {
                        fIconViewer.setSelection(new StructuredSelection(file));
                    }
                }
            } catch (URISyntaxException e) {
                // ignore
            }
        }

        // This listener is added after the preselection, so the buttons stay disabled until the
        // user changes the selection.
        fIconViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection ss = (IStructuredSelection) event.getSelection();
                // Empty selection disables both buttons; one element works like the context menu's
                // single case; several allow Remove only when all can be deleted.
                if (ss.isEmpty()) {
                    fDeleteIconButton.setEnabled(false);
                    fDownloadIconButton.setEnabled(false);
                } else if (ss.size() == 1) {
                    fDeleteIconButton.setEnabled(allInSelectionCanBeDeleted(ss));
                    boolean enabled = true;
                    if (ss.getFirstElement() instanceof IProcessAttachment) {
                        enabled = ((IProcessAttachment) ss.getFirstElement()).getContent() != null;
                    }
                    fDownloadIconButton.setEnabled(enabled);
                } else {
                    if (ss.size() > 1) {
                        fDeleteIconButton.setEnabled(allInSelectionCanBeDeleted(ss));
                        fDownloadIconButton.setEnabled(false);
                    }
                }
            }

        });

        (fIconTable).getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                // Gives the table an accessible name for screen readers; child items keep their
                // own names.
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.ProcessAttachmentIconSelectionDialog_ICONS;
                }
            }
        });

        createActions(fIconViewer);

    }

    /**
     * Returns true only for a non-empty selection in which every element is an attachment handle
     * that the working copy reports as modifiable; any other element gives false.
     */
    @SuppressWarnings("rawtypes")
    private boolean allInSelectionCanBeDeleted(IStructuredSelection selection) {
        boolean enabled = true;
        if (selection.size() != 0) {
            for (Iterator si = selection.iterator(); si.hasNext();) {
                Object selected = si.next();
                if (selected instanceof IProcessAttachmentHandle) {
                    if (fWorkingCopy.isModifiable((IProcessAttachmentHandle) selected)) {
                        continue;
                    }
                }
                enabled = false;
                break;
            }
        } else {
            enabled = false;
        }
        return enabled;
    }

    private void populateIconViewer() {
        IProcessAttachmentsWorkingCopy workingCopy = fPrefixProvider.getProcessContainer().getProcessAttachments();
        IProcessAttachmentHandle[] handles = workingCopy.getAttachments();
        // Rebuilt from scratch on every call, so deleted attachments disappear and new ones
        // appear.
        fFiles = new ItemHandleAwareHashSet<IProcessAttachmentHandle>();
        for (IProcessAttachmentHandle handle : handles) {
            String path = workingCopy.getPath(handle);
            // Both rules must hold: for example "icons/a.png" is kept when the prefix is "icons/",
            // but "icons/readme.txt" is not.
            if (path.startsWith(fPrefixProvider.getIconPrefix()) && isValidIcon(path)) {
                fFiles.add(handle);
            }
        }

        // Skipped once the table is disposed, since the delayed job can run after the dialog
        // closes.
        if (!fIconViewer.getControl().isDisposed()) {
            fIconViewer.setInput(fFiles);
        }
    }

    protected boolean isValidIcon(String path) {
        // The text after the last dot is looked up; with no dot at all, lastIndexOf gives -1, so
        // the whole path is looked up and normally fails.
        return ProcessAttachmentIconSelectionDialog.VALID_IMAGE_EXTENSIONS.contains(path.substring(path.lastIndexOf('.') + 1));
    }

    /**
     * Reloads the table after working-copy events that can touch icons; events from other working
     * copies or without a property are ignored.
     */
    private final class MinimalisticIconListener implements IWorkingCopyListener {
        /**
         * One job per listener, so every event reuses the same job to run populateIconViewer.
         */
        private final FoundationUIJob fPopulateJob = new FoundationUIJob(Messages.ProcessAttachmentIconSelectionDialog_REFRESH_ICONS) {
            @Override
            protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                populateIconViewer();
                return Status.OK_STATUS;
            }
        };

        private void scheduleJob() {
            // A system job is not shown in the progress views.
            if (!fPopulateJob.isSystem()) {
                fPopulateJob.setSystem(true);
            }
            // The reload starts 500 ms after scheduling, not immediately.
            fPopulateJob.schedule(500);
        }

        public void workingCopyChanged(WorkingCopyChangeEvent event) {
            // Reference comparison: only the provider's own attachments working copy counts.
            if (fPrefixProvider.getProcessContainer().getProcessAttachments() != event.getSource()) {
                return;
            }
            String property = event.getProperty();
            if (property == null) {
                return;
            }

            if (property.startsWith("processAttachments")) { //$NON-NLS-1$
                // Generic changes and deletes always reload; updates and adds reload only if a new
                // value lies under the icon prefix.
                if ("processAttachments.change".equals(property)) { //$NON-NLS-1$
                    scheduleJob();
                } else if ("processAttachments.update".equals(property)) { //$NON-NLS-1$

                    // The new value holds the updated item handles; one path under the icon prefix
                    // is enough, so the loop stops at the first match.
                    IProcessItemHandle[] newValues = (IProcessItemHandle[]) event.getNewValue();

                    boolean affected = false;
                    for (IProcessItemHandle newIcon : newValues) {
                        if (fPrefixProvider.getProcessContainer().getProcessAttachments()
                                .getPath((IProcessAttachmentHandle) newIcon)
                                .startsWith(fPrefixProvider.getIconPrefix())) {
                            affected = true;
                            break;
                        }
                    }

                    if (affected) {
                        scheduleJob();
                    }

                } else if ("processAttachments.add".equals(property)) { //$NON-NLS-1$

                    // Same test for added items: a reload is scheduled if any new attachment path
                    // starts with the icon prefix.
                    IProcessItemHandle[] newValues = (IProcessItemHandle[]) event.getNewValue();

                    boolean affected = false;
                    for (IProcessItemHandle newIcon : newValues) {
                        if (fPrefixProvider.getProcessContainer().getProcessAttachments()
                                .getPath((IProcessAttachmentHandle) newIcon)
                                .startsWith(fPrefixProvider.getIconPrefix())) {
                            if (newIcon instanceof IProcessAttachmentHandle) {
                                affected = true;
                            }
                        }
                    }
                    if (affected) {
                        scheduleJob();
                    }

                } else if ("processAttachments.delete".equals(property)) { //$NON-NLS-1$
                    // A deleted path is not checked, so every delete reloads the table.
                    scheduleJob();
                }
            }
        }
    }

    /**
     * <p>
     * Asks the user for an id and optionally a name to use for a <code>ModeledElement</code>.
     * </p>
     */
    public static class ModeledElementIdSelectionDialog extends ProcessAttachmentIconSelectionDialog {
        private Text fIdField;
        private String fId;
        private Text fNameField;
        private String fName;
        private boolean fHasName;
        private List<ModeledElement> fAllElements;
        private AbstractWorkItemAspectEditor.IAspectMessageProvider fMessageProvider;

        /**
         * Asks for an id and, by default, a name; the icon part is dropped.
         */
        public ModeledElementIdSelectionDialog(Shell parentShell, String title,
                AbstractWorkItemAspectEditor.IAspectMessageProvider messageProvider,
                List<? extends ModeledElement> allElements, ResourceManager resourceManager) {
            this(parentShell, title, messageProvider, allElements, resourceManager, true);
        }

        public ModeledElementIdSelectionDialog(Shell parentShell, String title,
                AbstractWorkItemAspectEditor.IAspectMessageProvider messageProvider,
                List<? extends ModeledElement> allElements, ResourceManager resourceManager, boolean hasName) {
            // No icon URL and no prefix provider are passed; this is consistent with the empty
            // createIconDialogPart below, which never touches the provider.
            super(parentShell, title, null, null, resourceManager);
            fHasName = hasName;
            // The caller's list is copied, so the duplicate check uses the elements as they were
            // at construction.
            fAllElements = new ArrayList<ModeledElement>(allElements);
            fMessageProvider = messageProvider;
            // The validator is installed at construction so validation is ready before any field
            // is edited.
            setValidator(getDialogValidator());
        }

        /**
         * Subclasses can return their own validator; the default applies the id rules below.
         */
        protected IDialogValidator getDialogValidator() {
            return new ModeledElementIdSelectionDialogValidator();
        }

        /**
         * In normal cases, this method must be overwritten by a valid subclass
         * 
         * @return boolean
         */
        protected boolean checkIdLength() {
            // With false, the validator never checks the id length.
            return false;
        }

        /**
         * In normal cases, this method must be overwritten by a valid subclass
         * 
         * @return int
         */
        protected int getMaxPrefixLength() {
            // Subtracted from 250 in the length check, together with a 5-character suffix.
            return 0;
        }

        @Override
        protected void iconChanged() {
            // make sure validation runs after icon was changed
            validate();
        }

        public String getId() {
            // Trims the stored id.
            return fId.trim();
        }

        public String getName() {
            // Returns the trimmed name, or null when no name was ever entered.
            return fName != null ? fName.trim() : null;
        }

        protected void setId(String id) {
            fId = id;
        }

        @Override
        protected void createUpperDialogPart(Composite parent) {

            // The prompt spans both grid columns above the field rows.
            Composite message = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.marginWidth = 0;
            message.setLayout(layout);
            message.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
            Label msg = new Label(message, SWT.WRAP);
            msg.setText(fMessageProvider.getEnterIdMessage());
            msg.setLayoutData(new GridData());

            // Name row only when hasName is true; the id row follows either way.
            if (fHasName) {

                Label nameLabel = new Label(parent, SWT.NONE);
                nameLabel.setText(Messages.ProcessAttachmentIconSelectionDialog_NAME);
                nameLabel.setLayoutData(new GridData());
                fNameField = new Text(parent, SWT.BORDER);
                if (fName != null) {
                    fNameField.setText(fName);
                }
                fNameField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
                fNameField.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        // Editing the name stores it but does not validate, since no rule here
                        // looks at the name.
                        fName = fNameField.getText().trim();
                    }
                });
            }

            Label l = new Label(parent, SWT.NONE);
            l.setText(Messages.ProcessAttachmentIconSelectionDialog_ID);
            fIdField = new Text(parent, SWT.BORDER);
            if (fId != null) {
                fIdField.setText(fId);
            }
            fIdField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            fIdField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // The trimmed id is stored and re-validated on every keystroke, so the OK
                    // button follows the status.
                    setId(fIdField.getText().trim());
                    validate();
                }
            });
            l.setLayoutData(new GridData());
        }

        @Override
        protected void createIconDialogPart(Composite parent) {
        }

        /**
         * Checks run in order and the first failure is returned: empty, whitespace, length when
         * enabled, slash, then a duplicate of an existing identifier.
         */
        public class ModeledElementIdSelectionDialogValidator implements IDialogValidator {

            @SuppressWarnings("rawtypes")
            public IStatus isValid() {
                if (fId == null || "".equals(fId)) { //$NON-NLS-1$
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                            Messages.ProcessAttachmentIconSelectionDialog_EMPTY_ID);
                } else {
                    // Any whitespace inside the id splits it: "my id" gives two parts and fails,
                    // while "my_id" gives one.
                    if (fId.split("\\s").length >  1) { //$NON-NLS-1$
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                                Messages.ProcessAttachmentIconSelectionDialog_WHITESPACES);
                    }
                    // the attachmentPaths need to be shorter than 250
                    // chars, including the paths used for the icon
                    int suffixToAddLength = 5;
                    // Example: with a 20-character prefix, the limit is 250 - 20 - 5 = 225
                    // characters.
                    int maxLength = 250 - getMaxPrefixLength() - suffixToAddLength;
                    if (checkIdLength() && !AspectEditorUtil.isValidLength(fId, maxLength)) {
                        return new Status(
                                IStatus.ERROR,
                                "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                                NLS.bind(Messages.ProcessAttachmentIconSelectionDialog_ID_TOO_LONG, maxLength));
                    }
                    // A forward slash is rejected wherever it appears in the id.
                    if (fId.contains("/")) { //$NON-NLS-1$
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                                Messages.ProcessAttachmentIconSelectionDialog_NO_FORWARD_SLASHES);
                    }
                    // An exact, case-sensitive match with an existing element's identifier reports
                    // the provider's same-id message.
                    for (Iterator iterator = fAllElements.iterator(); iterator.hasNext();) {
                        ModeledElement s = (ModeledElement) iterator.next();
                        if (fId.equals(s.getIdentifier())) {
                            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                                    fMessageProvider.getSameIdMessage());
                        }
                    }
                }
                return Status.OK_STATUS;

            }

        }

    }
}
