/*
 * Opens a screen capture window and fills its toolbar with actions that save the capture to a
 * temporary file and attach it to work items. addScreenCapture builds an anonymous ScreenCapture
 * whose createActions callback gathers candidate work items and adds up to three actions: attach
 * to the first candidate (with a drop-down of all candidates), attach to a new work item, and
 * attach to one picked in a selection dialog. Every action goes through createAttachmentOperation,
 * which saves the capture and wraps the file in a WorkItemAttachmentOperation. That operation adds
 * the attachment reference and closes the capture shell after the commit. On GTK the capture
 * window shell is hidden while an action runs and shown again afterwards.
 */
package com.ibm.team.workitem.ide.ui.internal.capture;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUIOperation;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * An internal util class that opens the screen capture and provides the actions
 * for attaching the capture to work items.
 */
public class ScreenCaptureUtils {

	/**
	 * True on the SWT GTK port; package-visible, and used here to hide the capture window shell
	 * while an attach runs.
	 */
	static boolean fgIsLinux = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
	/**
	 * Used only to bring the workbench window back to the front after the capture shell closes.
	 */
	private static boolean fgIsWindows = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$

    private static class WorkItemAttachmentOperation extends WorkItemUIOperation {
		private File fFile;
		private Shell fShellToClose;

		private WorkItemAttachmentOperation(File file, Shell shellToClose) {
			super(Messages.ScreenCaptureUtils_ATTACH_FILE, IWorkItem.FULL_PROFILE);
			// Preconditions: the file exists and is a regular file. createAttachmentOperation
			// checks both before it constructs this operation, so its callers always meet them.
			Assert.isTrue(file.exists());
			Assert.isTrue(file.isFile());
			fFile = file;
			fShellToClose = shellToClose;
		}

		/**
		 * Adds the same file as an ATTACHMENT reference to every working copy. A new item gets a
		 * default description only when it has none, so text the user already entered is kept. For
		 * example, a new item with a null description gets SCREENSHOT_VISUALIZES bound to the
		 * current date and time.
		 */
		@Override
		protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor)
				throws TeamRepositoryException {
			for (int i = 0; i < workingCopies.length; i++) {
				IWorkItem workItem = workingCopies[i].getWorkItem();
				if (workItem.isNewItem()) {
					String date = DateFormat.getDateTimeInstance().format(new Date());
					XMLString existingDescription = workItem.getHTMLDescription();
					if (existingDescription == null) {
						workItem.setHTMLDescription(XMLString.createFromPlainText(
								NLS.bind(Messages.ScreenCaptureUtils_SCREENSHOT_VISUALIZES, date)));
					}
				}
				IReference reference = Utils.createReference(fFile);
				workingCopies[i].getReferences().add(WorkItemEndPoints.ATTACHMENT, reference);
			}
		}
		
		/**
		 * Closes the capture shell only after the superclass commit, and only if the monitor is
		 * null or not canceled.
		 */
		@Override
		protected void commitInUI(WorkItemWorkingCopy[] workingCopies,
				IProgressMonitor monitor) {
			super.commitInUI(workingCopies, monitor);
			if (monitor == null || !monitor.isCanceled()) {
				// if canceled, leave the dialog open
				if (!fShellToClose.isDisposed()) {
					fShellToClose.close();
					IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// On Windows only, the workbench window shell is forced active once the
					// capture shell is closed.
					if (fgIsWindows && activeWorkbenchWindow != null && activeWorkbenchWindow.getShell() != null) {
						activeWorkbenchWindow.getShell().forceActive();
					}
				}
			}
		}
		
	}

	/**
	 * wi may be null, as it is from the command handler; open work item editors then supply all
	 * attach targets.
	 */
	public static void addScreenCapture(IWorkItem wi) {
		
		final IWorkItem activeWorkItem = wi;
		
		ScreenCapture capture = new ScreenCapture() {
			@Override
			public String createActions(ToolBarManager toolManager, ResourceManager resourceManager) {
		        
				// The order is the passed item, then the active editor's item, then other editors'
				// items, and items.get(0) becomes the quick-attach target. For example, with wi
				// null, the active editor on item 12 and another editor on item 34, items is [12,
				// 34] and the button attaches to 12.
				List<IWorkItem> items = new ArrayList<IWorkItem>();
				if (activeWorkItem != null) {
					items.add(activeWorkItem); //duplicates will be removed				
				}
		        // also attach to other opened work items
		        ScreenCaptureUtils.fillOpenedWorkItems(items);
		        if (!items.isEmpty()) {
		        	ScreenCaptureUtils.createAttachToWorkitem(this, toolManager, getShell(), items.get(0));
		        }
		        // The New and Other actions are added even when no work item is open.
		        ScreenCaptureUtils.createAttachNew(this, toolManager, getShell());
		        ScreenCaptureUtils.createAttachToOtherWorkitems(this, toolManager, getShell());
		        
		        return Messages.ScreenCaptureUtils_ATTACH_TO;
			}
		};
		capture.open();
	}
	
	/**
	 * Appends the resolved work items of the active page's editors, starting with the active
	 * editor, and skips items already in the list. It returns silently when there is no active
	 * window or page.
	 */
	static void fillOpenedWorkItems(List<IWorkItem> items) {		
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) return;
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) return;
		IEditorPart activeEditor = activePage.getActiveEditor();		
		if (activeEditor instanceof WorkItemEditor) {
			WorkItemEditor editor = (WorkItemEditor) activeEditor;
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput instanceof WorkItemEditorInput) {
				if(((WorkItemEditorInput) editorInput).isResolved()) {
					WorkItemEditorInput input = (WorkItemEditorInput) editorInput;
				    addIfAbsent(items, input.getWorkItem());
				}
			}
		}			
		
		//also add other opened workitems of other editors
		IEditorReference[] allEditorReferences = activePage.getEditorReferences();
		// The active editor appears here as well; addIfAbsent keeps its item from being added
		// twice. An editor whose input cannot be obtained throws PartInitException and is skipped.
		for (IEditorReference editorReference : allEditorReferences) {
			try {
				IEditorInput editorInput = editorReference.getEditorInput();
				if (editorInput instanceof WorkItemEditorInput) {
					if(((WorkItemEditorInput) editorInput).isResolved()) {
						WorkItemEditorInput input = (WorkItemEditorInput) editorInput;
						addIfAbsent(items, input.getWorkItem());
					}
				}
			} catch (PartInitException e) {
				continue;
			}
		}
	}

	/**
	 * Linear scan that compares items with sameItemId, so two different IWorkItem objects for the
	 * same item count as one.
	 */
	private static void addIfAbsent(List<IWorkItem> items, IWorkItem item) {
		for (IWorkItem existingItem : items) {
			if (existingItem.sameItemId(item)) {
				return;
			}
		}
		items.add(item);
	}

	private static void createAttachNew(final ScreenCapture capture, ToolBarManager toolManager, final Shell shell) {
        IAction action = new Action(Messages.ScreenCaptureUtils_NEW_WORKITEM) {
        	@Override
        	public void run() {
        		BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
        			public void run() {
                		// The finally block shows the shell again even if createWorkItem throws.
                		// The isDisposed checks cover a capture window that was closed in the
                		// meantime.
                		if (fgIsLinux) {
                			if (!capture.getCaptureWindowShell().isDisposed()) {
                				capture.getCaptureWindowShell().setVisible(false);
                			}
                		}
                		try {
                			ScreenCaptureUtils.createWorkItem(capture, shell);
                		} finally {	
                    		if (fgIsLinux) {
                    			if (!capture.getCaptureWindowShell().isDisposed()) {
                    				capture.getCaptureWindowShell().setVisible(true);
                    			}
                    		}
                		}
        			}
        		});
        	}
        };
        action.setImageDescriptor(ImagePool.NEW_WORKITEM);
        ActionContributionItem ac = new ActionContributionItem(action);
        // Forces the label text to show next to the image on the toolbar.
        ac.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        toolManager.add(ac);		
	}
	
	private static void createAttachToWorkitem(final ScreenCapture capture, ToolBarManager toolManager, final Shell shell, final IWorkItem activeWorkItem) {
		IAction action = new Action(NLS.bind(Messages.ScreenCaptureUtils_WORKITEM_ID, WorkItemTextUtilities.getWorkItemId(activeWorkItem)), Action.AS_DROP_DOWN_MENU) {
			
			private long fLastClick;

			@Override
			public void run() {
				// Ignores clicks that come within 1000 ms of the last handled one. fLastClick
				// starts at 0, so the first click always passes. The timestamp is taken after
				// attachToItem returns. For example, if an attach finishes at t=5000, a click at
				// 5600 is ignored and one at 6100 is handled.
				if (System.currentTimeMillis() - fLastClick > 1000) { // prevent against double click
					attachToItem(capture, shell, activeWorkItem);
					fLastClick = System.currentTimeMillis();
				}
			}
			
			@Override
			public String getToolTipText() {
				return WorkItemTextUtilities.getWorkItemText(activeWorkItem);
			}
			
        	// Shared by the button and the drop-down entries. It wraps addScreenCaptureAttachment
        	// in a busy indicator, with the same GTK hide and show as the other actions.
        	final void attachToItem(final ScreenCapture capture, final Shell shell,
					final IWorkItem activeItem) {
				BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
        			public void run() {
                		if (fgIsLinux) {
                			if (!capture.getCaptureWindowShell().isDisposed()) {
                				capture.getCaptureWindowShell().setVisible(false);
                			}
                		}
                		try {
                			ScreenCaptureUtils.addScreenCaptureAttachment(capture, shell,
									activeItem);
                		} finally {	
                    		if (fgIsLinux) {
                    			if (!capture.getCaptureWindowShell().isDisposed()) {
                    				capture.getCaptureWindowShell().setVisible(true);
                    			}
                    		}
                		}
        			}
        		});
			}
			
        	// Uses the label provider's image for the work item while it is live, and the generic
        	// attachment image otherwise.
        	@Override
        	public ImageDescriptor getImageDescriptor() {
        		StandardLabelProvider lP = capture.getStandardLabelProvider();
        		Image wiImg = lP.getImage(activeWorkItem);
        		if (wiImg != null && !wiImg.isDisposed()) {
        			return ImageDescriptor.createFromImage(wiImg); 
        		}
        		return ImagePool.WORKITEM_ATTACHMENT;
        	}
        	
        	@Override
        	public IMenuCreator getMenuCreator() {
				return new IMenuCreator() {

					public void dispose() {
					}

					// Rebuilds the menu each time it opens. activeWorkItem is added first and
					// becomes the default entry, followed by a separator when other items follow.
					// fillOpenedWorkItems then appends the other open items, skipping
					// activeWorkItem itself.
					public Menu getMenu(Control parent) {						
						List<IWorkItem> items = new ArrayList<IWorkItem>();
						items.add(activeWorkItem);
						ScreenCaptureUtils.fillOpenedWorkItems(items);
						
						Menu dropDownMenu = new Menu(parent);

						for(int i = 0; i < items.size(); i++) {
							final IWorkItem workItem = items.get(i);
							MenuItem menuItem = new MenuItem(dropDownMenu, SWT.PUSH);
							menuItem.setText(WorkItemTextUtilities.getWorkItemText(workItem));
							
							Image wiImg = capture.getStandardLabelProvider().getImage(workItem);
			        		if (wiImg != null && !wiImg.isDisposed()) {
			        			menuItem.setImage(wiImg); 
			        		}

							menuItem.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									// Menu selections call attachToItem directly, so the
									// double-click guard in run() does not apply to them.
									attachToItem(capture, shell, workItem);
								}
							});
							
							if (i == 0) {
								dropDownMenu.setDefaultItem(menuItem);
								if (items.size() > 1) {
									new MenuItem(dropDownMenu, SWT.SEPARATOR);
								}
							}
						}
						parent.setMenu(dropDownMenu);
						return dropDownMenu;
					}

					// Only toolbar drop-downs are supported, so a menu parent gets no submenu.
					public Menu getMenu(Menu parent) {
						return null;
					}
				};
			}
			
        };
		ActionContributionItem ac = new ActionContributionItem(action);
		ac.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolManager.add(ac);
    }
	
	private static void createAttachToOtherWorkitems(final ScreenCapture capture, ToolBarManager toolManager, final Shell shell) {
        IAction action = new Action(Messages.ScreenCaptureUtils_OTHER_WORKITEM) {
        	@Override
        	public void run() {
                BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
                    public void run() {
                		// The capture is saved before the dialog opens; if saving fails, no dialog
                		// appears and nothing happens.
                		WorkItemOperation operation = createAttachmentOperation(capture, shell);
                		if (operation == null) return;
                		if (fgIsLinux) {
                			if (!capture.getCaptureWindowShell().isDisposed()) {
                				capture.getCaptureWindowShell().setVisible(false);
                			}
                		}
                		try {
                			WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(shell, false);
                			dialog.setPostCreationOperation(operation);
                			IWorkItemHandle handle = dialog.getSingleWorkItem();
                			// A null handle means no work item was chosen, so nothing is attached.
                			if (handle != null) {
                				operation.runInJob(handle);
                			}
                		} finally {	
                    		if (fgIsLinux) {
                    			if (!capture.getCaptureWindowShell().isDisposed()) {
                    				capture.getCaptureWindowShell().setVisible(true);
                    			}
                    		}
                		}
                	}
                });
        	}
        };
        action.setImageDescriptor(ImagePool.WORKITEM_ATTACHMENT);
        ActionContributionItem ac = new ActionContributionItem(action);
        ac.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        toolManager.add(ac);
	}
    
	static void createWorkItem(ScreenCapture capture, Shell shell) {
		WorkItemOperation operation = createAttachmentOperation(capture, shell);
		if (operation != null) {
			// Hands the operation to the new work item flow, so the attachment is added to the
			// item that flow creates.
			WorkItemUI.createWorkItem(shell, null, operation);
		}
    }
    
	/**
	 * Runs the attachment as a job against the given handle; if the save fails, nothing is run.
	 */
	static void addScreenCaptureAttachment(ScreenCapture capture, Shell shell, IWorkItemHandle workItemHandle) {
		WorkItemOperation operation = createAttachmentOperation(capture, shell);
		if (operation != null) {
			operation.runInJob(workItemHandle);
		}
    }
    
	/**
	 * Calls saveToTemp on every call. It returns null when the file is missing or is not a regular
	 * file, or when saving throws IOException, which is logged. Every caller treats null as "do
	 * nothing".
	 */
	static WorkItemOperation createAttachmentOperation(ScreenCapture capture, Shell shell) {
		try {
			File file = capture.saveToTemp();
			if(file == null || !file.exists() || !file.isFile()) return null;
			return new WorkItemAttachmentOperation(file, shell);
		} catch (IOException e) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.ScreenCaptureUtils_ERROR_WHILE_SAVING, e);
		}
		return null;
	}
	
}
