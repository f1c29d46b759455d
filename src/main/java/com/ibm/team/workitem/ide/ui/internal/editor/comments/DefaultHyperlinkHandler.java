/*
 * Opens any URI as the catch-all link handler, since handles accepts every URI. open runs
 * handleOpen through WorkItemRCPUIPlugin.runInUI. Web links go to the browser, and mailto links go
 * to the mail program with the browser as fallback. Other URIs try, in order, a workbench editor
 * for a local file, an editor on an EFS file store, and finally the desktop's default program,
 * after an optional yes/no warning kept in a preference. URIReference objects are treated as
 * ready-made hyperlinks.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.FileHelper;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public final class DefaultHyperlinkHandler extends HyperlinkHandler {

	/**
	 * Preference key: when true, a warning dialog is shown before an external program is launched,
	 * and checking the dialog's toggle stores false here.
	 */
	public static String SHOW_EXTERNAL_OPEN_WARNING_DIALOG = "com.ibm.team.workitem.ide.ui.internal.editor.comments.DefaultHyperlinkHandler.SHOW_EXTERNAL_OPEN_WARNING_DIALOG"; //$NON-NLS-1$
	
	public DefaultHyperlinkHandler() {
		super();
	}
	
	/**
	 * Returning true for every URI makes this handler accept links that no more specific handler
	 * claims.
	 */
	public boolean handles(URI hyperlink) {
		return true;
	}
	
	@Override
	public void open(final URI uri, final ContextProvider context,
			IProgressMonitor monitor) {
		// The progress task name is the OPENING message formatted with the URI.
		WorkItemRCPUIPlugin.runInUI(
				MessageFormat.format(Messages.DefaultHyperlinkHandler_OPENING, uri), 
				new IRunnableWithProgress(){

					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
						handleOpen(uri, context, monitor);
					}},
				monitor);

	}
	
	private void handleOpen(URI uri, ContextProvider context, IProgressMonitor monitor) {
		String scheme = uri.getScheme();
		
		// web links open in the browser, mail links in the mail program
		if ("ftp".equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			WorkItemRCPUIPlugin.openInBrowser(uri);
			return;
		} else if ("mailto".equals(scheme)) { //$NON-NLS-1$
			// Program.launch returns false when the desktop has no program for the link, and the
			// browser is then used instead.
			if (!Program.launch(uri.toString()))
				WorkItemRCPUIPlugin.openInBrowser(uri);
			return;
		}
		
		try {
			IWorkbenchPage page = null;
			Shell shell = null;
			// A page found in the context is used directly. A Shell, or a window's shell, is only
			// passed to Util.getWorkbenchPage, and a null context means a null shell.
			if (context != null) {
				Object obj = context.findUIContext();
				if (obj instanceof IWorkbenchPage)
					page = (IWorkbenchPage) obj;
				else if (obj instanceof Shell)
					shell = (Shell) obj;
				else if (obj instanceof IWorkbenchWindow)
					shell = ((IWorkbenchWindow) obj).getShell();
			}
			if (page == null)
				page = Util.getWorkbenchPage(shell);

			boolean isDirectory = false;
			boolean isNonLocal = false;
			// first test for file, if not a file or fails still try at bottom with defaultOpen
			if ("file".equals(scheme)) { //$NON-NLS-1$
				try {
					if (uri.getAuthority() != null) {
						isNonLocal = true;
					} else {
						File file = new File(uri);
						// Directories also skip the EFS editor below, so they end up with the
						// desktop's default program.
						isDirectory = file.isDirectory();
						if (!isDirectory) {
							FileHelper.open(page, file);
							return;
						}
					}	
				} catch (IllegalArgumentException ee) {
					// not localfile
				} catch (CoreException ee) {
					// could not find associated editor
				}
			}
			// Reached for non-file schemes and for local files whose FileHelper open threw
			// CoreException. If EFS.getStore finds no file system for the scheme, its
			// CoreException is caught below; a PartInitException is logged; either way control
			// falls through to the external launch.
			if (!isDirectory && !isNonLocal) {
				try {
					IFileStore fileStore = EFS.getStore(uri);
					IDE.openEditorOnFileStore(page, fileStore);
					return;
				} catch (PartInitException ex) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.DefaultHyperlinkHandler_EXCEPTION_OPENING_EDITOR, ex);
				}
			}
		} catch (CoreException e) {
			// no file store for the eclipse file system, fall back to the external program below
		}
		
		// unknown URI, use the default desktop program to help open the file
		Shell parent = WorkItemHyperlinkHandler.findShell(context);
		// With the warning preference off, doit stays true and the program is launched without
		// asking.
		boolean doit = true;
		if (WorkItemIDEUIPlugin.getDefault().getPreferenceStore().getBoolean(SHOW_EXTERNAL_OPEN_WARNING_DIALOG)) {
			
			String msg = NLS.bind(Messages.DefaultHyperlinkHandler_EXTERNAL_OPEN_WARNING, uri);
			MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(parent, 
					Messages.DefaultHyperlinkHandler_OPENING_LINK,
					msg, 
					Messages.DefaultHyperlinkHandler_DO_NOT_SHOW_WARNING, false, null, null);
			int result = dialog.getReturnCode();
			// Only Yes allows the launch; No or closing the dialog cancels it.
			doit = result == IDialogConstants.YES_ID;			
			boolean toggle = dialog.getToggleState();
			if (toggle) {
				// The toggle is saved only after an explicit Yes or No, so closing the dialog with
				// the box checked keeps the warning on; !toggle writes false.
				if (result == IDialogConstants.YES_ID || result == IDialogConstants.NO_ID)
					WorkItemIDEUIPlugin.getDefault().getPreferenceStore().setValue(SHOW_EXTERNAL_OPEN_WARNING_DIALOG, !toggle);
			}
		}
		if (doit) {
			boolean success = Program.launch(uri.toString());
			if (!success) {
				MessageDialog.openError(parent, Messages.DefaultHyperlinkHandler_COULD_NOT_OPEN_LOCATION, NLS.bind(Messages.DefaultHyperlinkHandler_COULD_NOT_OPEN_URI, uri));
			}
		}
	}
	
	@Override
	public URIReference createHyperlink(Object object) {
		// Other objects are left to the superclass decision, and links below uses the same rule.
		if (object instanceof URIReference)
			return (URIReference)object;
		return super.createHyperlink(object);
	}
	
	@Override
	public boolean links(Object object) {
		if (object instanceof URIReference)
			return true;
		return super.links(object);
	}
}
