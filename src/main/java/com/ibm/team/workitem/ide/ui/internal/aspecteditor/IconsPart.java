/*
 * Shows, in a one-column table, the process attachments whose path starts with the prefix
 * provider's icon prefix, and lets the user add, delete or download them through buttons and a
 * context menu. createContent must run first, because it builds the viewer, buttons and actions.
 * The first setInput call then runs initializeUI, which takes the process container's attachments
 * working copy, registers IconChangeListener on it and fills fIcons with the matching handles.
 * After that, working-copy events keep fIcons and the table current. A general change rebuilds
 * everything on the UI thread, while add, delete and update events schedule a delayed viewer
 * refresh. dispose detaches the listener and releases the resource manager.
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
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class IconsPart extends TeamFormPart {

    /**
     * Holds the handles shown in the table; initializeUI replaces it with a fresh set, and the
     * listener adds and removes single handles as attachments change.
     */
    private Set<IProcessAttachmentHandle> fIcons = new ItemHandleAwareHashSet<IProcessAttachmentHandle>();
    private TableViewer fIconViewer;
    private final IconChangeListener fIconListener = new IconChangeListener();
    /**
     * Passed to the icon label provider, and set to null by dispose; initializeUI treats null as a
     * sign that the part is already disposed.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    private final IPrefixProvider fPrefixProvider;
    /**
     * Set by initializeUI, so that setInput builds the icon list only once; later changes arrive
     * through fIconListener.
     */
    private boolean fInitialized;
    private static final int ICON_COL_NAME = 0;
    private static final String NAME_LABEL = Messages.IconsPart_NAME;

    private Button fAddAttachmentButton;
    private Button fDeleteAttachmentButton;
    private Button fDownloadAttachmentButton;
    private Action fAddAttachmentAction;
    private Action fDeleteAttachmentAction;
    private Action fDownloadAttachmentAction;

    /**
     * Stays null until initializeUI runs; the delete and download actions read attachment paths
     * and content from it.
     */
    private IProcessAttachmentsWorkingCopy fWorkingCopy;
    
    /**
     * Asked for icon usage before a delete; both constructors make sure it is never null.
     */
    private List<WITeamFormPart> fAssociatedTeamFormParts;
    
    public IconsPart(IPrefixProvider prefixProvider) {
    	fPrefixProvider = prefixProvider;
    	fAssociatedTeamFormParts = new ArrayList<WITeamFormPart>();
    }
    
    /**
     * A null list is replaced by an empty one, so the delete action can iterate it without a null
     * check.
     */
    public IconsPart(IPrefixProvider prefixProvider, List<WITeamFormPart> associatedTeamFormParts) {
    	fPrefixProvider = prefixProvider;
    	if(associatedTeamFormParts != null) {
    		fAssociatedTeamFormParts = associatedTeamFormParts;
    	}
    	else {
    		fAssociatedTeamFormParts = new ArrayList<WITeamFormPart>();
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
     * Delegates to AspectEditorUtil to add an attachment under the icon prefix, using the viewer's
     * shell as the dialog parent.
     */
    private class AddAttachmentAction extends Action {

        public AddAttachmentAction() {
            setText(Messages.IconsPart_ADD_ICON);
            setToolTipText(Messages.IconsPart_ADD_ICON_TOOLTIP);
        }

        @Override
        public void run() {
            AspectEditorUtil.addProcessAttachement(fIconViewer.getControl().getShell(), fPrefixProvider.getProcessContainer().getProcessAttachments(), fPrefixProvider.getIconPrefix());
        }
    }

    private class DeleteAttachmentAction extends Action {

        public DeleteAttachmentAction() {
            setText(Messages.IconsPart_DELETE_ICON);
            setToolTipText(Messages.IconsPart_DELETE_ICON_TOOLTIP);
        }

        @Override
        public void run() {
            // Each selected handle is handled on its own, so the user can keep some icons and
            // delete others in one run.
            ISelection selection = fIconViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                for (Iterator e = ss.iterator(); e.hasNext();) {
                    IProcessAttachmentHandle attachmentHandle = (IProcessAttachmentHandle) e.next();
                    String usage = "";
                    // Concatenates the usage strings that every associated part reports for this
                    // attachment's path; null entries in the list are skipped.
                    for(int i=0; i < fAssociatedTeamFormParts.size(); i++) {
                    	WITeamFormPart tfp = fAssociatedTeamFormParts.get(i);
                    	if(tfp != null) {
                    		List<String> iconUsage = tfp.getIconUsage(fWorkingCopy.getPath(attachmentHandle));
                    		for(int j=0; j < iconUsage.size(); j++) {
                    			usage += iconUsage.get(j);
                    		}
                    	}
                    }
                    // Once any usage entry has been appended, a Yes/No box lists it; any answer
                    // but Yes skips only this handle and moves on to the next one.
                    if(usage != "") {
                    	MessageBox mb = new MessageBox(fIconViewer.getControl().getShell(), SWT.YES | SWT.NO);
                    	mb.setText(Messages.IconsPart_ICON_IN_USE_TITLE);
                    	mb.setMessage(NLS.bind(Messages.IconsPart_ICON_IN_USE_TEXT, usage));
                    	int response = mb.open();
                    	if(response != SWT.YES){
                    		continue;
                    	}
                    }
                    // Deletion goes through the working copy; the delete event then removes the
                    // handle from fIcons in IconChangeListener.
                    fWorkingCopy.deleteAttachment(attachmentHandle);
                }
            }            
        }
    }
    
    private class DownloadAttachmentAction extends Action {

        public DownloadAttachmentAction() {
            setText(Messages.IconsPart_DOWNLOAD_ICON);
            setToolTipText(Messages.IconsPart_DOWNLOAD_ICON_TOOLTIP);
        }

        @Override
        public void run() {
            ISelection selection = fIconViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                // Only the first selected element is downloaded; the button and menu enable this
                // action only for a single selection.
                final IProcessAttachmentHandle attachmentHandle = (IProcessAttachmentHandle) ss.getFirstElement();
                final String path = fWorkingCopy.getPath(attachmentHandle);

                Shell shell = fIconViewer.getControl().getShell();
                FileDialog dialog = new FileDialog(shell, SWT.SAVE);
                // The dialog suggests the attachment's own file name and an extension filter; for
                // example, a path "icons/bug.gif" gives the file name "bug.gif" and the filter
                // "*.gif".
                Path filePath = new Path(path);
                dialog.setFileName(filePath.lastSegment());
                dialog.setFilterExtensions(new String[] { "*." + filePath.getFileExtension() }); //$NON-NLS-1$
                final String localFilePath = dialog.open();
                if (localFilePath != null) {
                    final File existing = new File(localFilePath);
                    // The overwrite question is asked here on the UI thread, before the job
                    // starts; cancelling leaves the existing file untouched.
                    if (existing.exists()) {
                        if (!MessageDialog.openConfirm(shell,
                                Messages.IconsPart_OVERWRITE_DIALOG_TITLE,
                                Messages.IconsPart_OVERWRITE_DIALOG_TEXT)) {
                            return;
                        }
                    }

                    // now write in job
                    Job job = new Job(NLS.bind(Messages.IconsPart_DOWNLOADING, path)) {
                        protected IStatus run(IProgressMonitor monitor) {
                            // Deletes and then recreates the file, so createNewFile returning
                            // false means the target could not be made fresh, and the job reports
                            // an error status instead of writing.
                            if (existing.exists()) {
                                if (!existing.delete()) {
                                    return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", NLS.bind(Messages.IconsPart_FAILED_DELETE, localFilePath)); //$NON-NLS-1$
                                }
                            }
                            File localFile = new File(localFilePath);
                            try {
                                if (!localFile.createNewFile()) {
                                    return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", NLS.bind(Messages.IconsPart_FAILED_CREATE, localFilePath)); //$NON-NLS-1$
                                }
                                // The stream is closed in the finally block whether or not
                                // retrieval succeeds; the three catch blocks turn file and
                                // repository failures into ERROR statuses that carry the cause.
                                FileOutputStream stream = new FileOutputStream(localFile);
                                try {
                                    // Content is fetched through the content manager of the
                                    // repository the handle came from, and the job's monitor is
                                    // passed along for progress and cancellation.
                                    ITeamRepository repo = (ITeamRepository) attachmentHandle.getOrigin();
                                    IContentManager contentManager = repo.contentManager();
                                    contentManager.retrieveContent(fWorkingCopy.getContent(attachmentHandle), stream, monitor);
                                } finally {
                                    stream.close();
                                }
                            } catch (FileNotFoundException e) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", NLS.bind(Messages.IconsPart_FAILED_SAVE, localFilePath), e); //$NON-NLS-1$
                            } catch (IOException e) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", NLS.bind(Messages.IconsPart_FAILED_SAVE, localFilePath), e); //$NON-NLS-1$
                            } catch (TeamRepositoryException e) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", NLS.bind(Messages.IconsPart_FAILED_SAVE, localFilePath), e); //$NON-NLS-1$
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // Marked as a user job, so the download is shown to the user as a job started
                    // by their action.
                    job.setUser(true);
                    job.schedule();
                }
            }
        }
    }
    
    /**
     * Two columns: the table on the left and the button bar on the right. The viewer must exist
     * before createButtons, which hooks actions and listeners onto it.
     */
    public void createContent(Composite parent) {
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        
        parent.setLayout(layout);
        createIconViewer(parent);
        createButtons(parent);
    }
    
    private void createButtons(Composite parent) {
        FormToolkit toolkit = getSite().getToolkit();

        Composite buttonBar = new Composite(parent, SWT.NONE);
        GridData data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
        buttonBar.setLayoutData(data);
        GridLayout layout = new GridLayout();
        // The top margin equals the table header height, so the first button lines up with the
        // first table row and not with the header.
        layout.marginTop = fIconViewer.getTable().getHeaderHeight();
        buttonBar.setLayout(layout);
        
        // The actions are created before the buttons are bound, because each button handler and
        // tooltip reads its action.
        createActions(fIconViewer);
        hookContextMenu(getSite(), fIconViewer);
        
        // hook selection listener
        fIconViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Delete is enabled for any non-empty selection. Download is enabled only for
                // exactly one element, and if that element is an IProcessAttachment it also needs
                // non-null content.
                IStructuredSelection ss = (IStructuredSelection) event.getSelection();
                if (ss.isEmpty()) {
                    fDeleteAttachmentButton.setEnabled(false);
                    fDownloadAttachmentButton.setEnabled(false);
                } else if (ss.size() == 1) {
                    fDeleteAttachmentButton.setEnabled(true);
                    boolean enabled = true;
                    if (ss.getFirstElement() instanceof IProcessAttachment) {
                        enabled = ((IProcessAttachment)ss.getFirstElement()).getContent() != null;
                    }
                    fDownloadAttachmentButton.setEnabled(enabled);
                } else if (ss.size() > 1) {
                    fDeleteAttachmentButton.setEnabled(true);
                    fDownloadAttachmentButton.setEnabled(false);
                }
            }
        });
        
        // bind add button
        fAddAttachmentButton = toolkit.createButton(buttonBar, Messages.IconsPart_ADD_ICON, SWT.FLAT);
        fAddAttachmentButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fAddAttachmentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fAddAttachmentAction.run();
            }
        });
        fAddAttachmentButton.setToolTipText(fAddAttachmentAction.getToolTipText());
        // Add is always available; delete and download start disabled until the selection listener
        // enables them.
        fAddAttachmentButton.setEnabled(true);

        // bind delete button
        fDeleteAttachmentButton = toolkit.createButton(buttonBar, Messages.IconsPart_DELETE_ICON, SWT.FLAT);
        fDeleteAttachmentButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fDeleteAttachmentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fDeleteAttachmentAction.run();
            }
        });
        fDeleteAttachmentButton.setToolTipText(fDeleteAttachmentAction.getToolTipText());
        fDeleteAttachmentButton.setEnabled(false);
        
        // bind download button
        fDownloadAttachmentButton = toolkit.createButton(buttonBar, Messages.IconsPart_DOWNLOAD_ICON, SWT.FLAT);
        fDownloadAttachmentButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fDownloadAttachmentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fDownloadAttachmentAction.run();
            }
        });
        fDownloadAttachmentButton.setToolTipText(fDownloadAttachmentAction.getToolTipText());
        fDownloadAttachmentButton.setEnabled(false);
        
        // Sets the viewer input to fWorkingCopy; the content provider returns an empty array for
        // any input that is not a Collection.
        update();
    }
    
    private void hookContextMenu(final ITeamFormPartSite site, final TableViewer tableViewer) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied before each show, so menuAboutToShow rebuilds its entries from the
        // current selection every time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // The "additions" separator gives other contributors a place to add entries after
                // the menu is registered with the site below.
                manager.add(new Separator("additions")); //$NON-NLS-1$
                IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
                // No selection offers only Add; one element adds Delete and Download, with
                // Download enabled under the same content rule as the button; several elements
                // offer only Delete.
                if(selection.size() == 0) {
                    manager.add(fAddAttachmentAction);
                } else if(selection.size() == 1) {
                    manager.add(fAddAttachmentAction);
                    manager.add(fDeleteAttachmentAction);
                    boolean enabled = true;
                    if (selection.getFirstElement() instanceof IProcessAttachment) {
                        enabled = ((IProcessAttachment)selection.getFirstElement()).getContent() != null;
                    }
                    fDownloadAttachmentAction.setEnabled(enabled);
                    manager.add(fDownloadAttachmentAction);
                }
                else {
                    manager.add(fDeleteAttachmentAction);
                }
            }
        });
        Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
        site.registerContextMenu(site.getId(null), menuMgr, fIconViewer);
    }

    private void createIconViewer(Composite parent) {
        Composite comp = getSite().getToolkit().createComposite(parent, SWT.NONE);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout g = new GridLayout();
        g.marginWidth = 0;
        comp.setLayout(g);
        
        // MULTI allows several rows to be selected, which the delete action and the
        // multi-selection menu rely on.
        Table t = new Table(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        t.setHeaderVisible(true);
        
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        // Keeps room for at least six rows, whatever size the layout would otherwise give the
        // table.
        data.minimumHeight = t.getItemHeight()*6;
        data.widthHint = 120;
        t.setLayoutData(data);
        TableColumn c = new TableColumn(t, SWT.NONE);
        c.setWidth(120);
        c.setResizable(true);
        c.setText(NAME_LABEL);
        
        fIconViewer = new TableViewer(t);
        fIconViewer.setColumnProperties(new String[] { NAME_LABEL });

        // The label provider gets ICON_COL_NAME for both of its column arguments and uses
        // fResourceManager for its images.
        fIconViewer.setLabelProvider(new AspectEditorUtil.IconLabelProvider(fPrefixProvider, ICON_COL_NAME, ICON_COL_NAME, fResourceManager));
        fIconViewer.setContentProvider(new IStructuredContentProvider() {
		
			@Override
			public Object[] getElements(Object inputElement) {
		        // The input is expected to be a Collection such as fIcons; any other input,
		        // including null, shows an empty table.
		        if (inputElement instanceof Collection) {
		            return ((Collection<?>)inputElement).toArray();
		        }
		        return new Object[] {};
			}
		
			@Override
			public void dispose() {
			}
		
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
        });
        // Sorts rows with AspectEditorUtil.ProcessAttachmentSorter.
        fIconViewer.setSorter(new AspectEditorUtil.ProcessAttachmentSorter());
        
        // Column widths are set through Utils.updateColumnWidths on every platform except GTK,
        // where the width set above is kept.
        if (!"gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
            Utils.updateColumnWidths(fIconViewer.getTable(), new int[] { 1 });
        }
        
    }

    private void initializeUI() {
        // After dispose has nulled the resource manager, this returns at once, so a late async
        // rebuild does not re-register the listener.
        if (fResourceManager == null)
            return;
        
        fWorkingCopy = fPrefixProvider.getProcessContainer().getProcessAttachments();
        // Removing before adding keeps the listener registered once, since initializeUI also runs
        // again on every "processAttachments.change" event.
        fWorkingCopy.removeWorkingCopyListener(fIconListener);
        fWorkingCopy.addWorkingCopyListener(fIconListener);
        
        IProcessAttachmentHandle[] handles = fWorkingCopy.getAttachments();
        // A new set replaces the old one, so handles of attachments that are gone or no longer
        // match the prefix are dropped; for example, with prefix "icons/", "icons/a.gif" is kept
        // and "other/b.gif" is left out.
        fIcons = new ItemHandleAwareHashSet<IProcessAttachmentHandle>();
        for (IProcessAttachmentHandle handle : handles) {
            String path = fWorkingCopy.getPath(handle);
            if (path.startsWith(fPrefixProvider.getIconPrefix())) {
                fIcons.add(handle);
            }
        }
        // The viewer may already be disposed when this runs from the async rebuild; then only the
        // set and the flag are updated.
        if (!fIconViewer.getControl().isDisposed()) {
            fIconViewer.setInput(fIcons);
        }
        fInitialized = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInput(Object input) {
        if (!fInitialized) {
            initializeUI();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Either the container or its working copy may be null at this point; the listener is
        // removed only when both exist.
        if (fPrefixProvider.getProcessContainer() != null 
                && fPrefixProvider.getProcessContainer().getProcessAttachments() != null) {
            fPrefixProvider.getProcessContainer().getProcessAttachments().removeWorkingCopyListener(fIconListener);
        }
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        super.dispose();
    }

    private final class IconChangeListener implements IWorkingCopyListener {
        /**
         * A single refresh job is shared by all events; it refreshes the viewer on the UI thread
         * unless the control is gone.
         */
        private final FoundationUIJob fUIRefreshJob = new FoundationUIJob(Messages.IconsPart_REFRESH) {
            protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                if (!fIconViewer.getControl().isDisposed()) {
                    fIconViewer.refresh();
                }
                return Status.OK_STATUS;
            }
        };
        /**
         * Marks the job as a system job before scheduling it, then starts it after a 500 ms delay.
         */
        private void scheduleJob() {
            if (!fUIRefreshJob.isSystem()) {
                fUIRefreshJob.setSystem(true);
            }
            fUIRefreshJob.schedule(500);
        }
        public void workingCopyChanged(WorkingCopyChangeEvent event) {
            // Events are handled only when their source is the identical working-copy object the
            // container currently returns; events from other working copies are ignored.
            if (fPrefixProvider.getProcessContainer().getProcessAttachments() != event.getSource()) {
                return;
            }
            String property = event.getProperty();
            if (property == null) {
                return;
            }
            if (property.startsWith("processAttachments")) { //$NON-NLS-1$
                // a general change rebuilds the icon list asynchronously
                if ("processAttachments.change".equals(property)) { //$NON-NLS-1$
                    if (!fIconViewer.getControl().isDisposed()) {
                        fIconViewer.getControl().getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (!fIconViewer.getControl().isDisposed())
                                    initializeUI();
                            }
                        });
                    }
                }
                // Updated attachments are already in fIcons, so only a refresh is needed, and only
                // when at least one updated path has the icon prefix.
                if ("processAttachments.update".equals(property)) { //$NON-NLS-1$
                    IProcessItemHandle[] newValues = (IProcessItemHandle[]) event.getNewValue();
                    boolean affected = false;
                    for (IProcessItemHandle newIcon : newValues) {
                        if (fPrefixProvider.getProcessContainer().getProcessAttachments().getPath((IProcessAttachmentHandle)newIcon).startsWith(fPrefixProvider.getIconPrefix())) {
                            affected = true;
                            break;
                        }
                    }
                    if (affected) {
                        scheduleJob();
                    }
                    return;
                }
                // New handles are added to fIcons only if their path has the icon prefix and they
                // are attachment handles; a refresh is scheduled only if at least one was added.
                if ("processAttachments.add".equals(property)) { //$NON-NLS-1$
                    IProcessItemHandle[] newValues = (IProcessItemHandle[]) event.getNewValue();
                    boolean affected = false;
                    for (IProcessItemHandle newIcon : newValues) {
                        if (fPrefixProvider.getProcessContainer().getProcessAttachments().getPath((IProcessAttachmentHandle)newIcon).startsWith(fPrefixProvider.getIconPrefix())){
                           if (newIcon instanceof IProcessAttachmentHandle) {
                               fIcons.add((IProcessAttachmentHandle) newIcon);
                               affected = true;
                            }
                        }
                    }
                    if (affected) {
                        scheduleJob();
                    }
                    return;
                }
                // The removed handles are taken from the event's old value; no prefix test is
                // needed, because remove returns true only for handles that fIcons actually held.
                if ("processAttachments.delete".equals(property)) { //$NON-NLS-1$
                    IProcessItemHandle[] oldValues = (IProcessItemHandle[]) event.getOldValue();
                    boolean affected = false;
                    for (IProcessItemHandle oldIcon : oldValues) {
                        if (oldIcon instanceof IProcessAttachmentHandle) {
                            if (fIcons.remove(oldIcon)) {
                                affected = true;
                            }
                        }
                    }
                    if (affected) {
                        scheduleJob();
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Does nothing when called before createIconViewer has built the viewer.
     */
    private void update() {
        if (fIconViewer != null) {
            fIconViewer.setInput(fWorkingCopy);
        }
    }
    
    /**
     * Each action is a new instance tied to this part's viewer and fields; the tableViewer
     * argument is not used.
     */
    private void createActions(final TableViewer tableViewer) {
        
        fAddAttachmentAction = new AddAttachmentAction();
        fDeleteAttachmentAction = new DeleteAttachmentAction();
        fDownloadAttachmentAction = new DownloadAttachmentAction();
    }
}
