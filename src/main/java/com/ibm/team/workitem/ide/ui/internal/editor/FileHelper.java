package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.core.internal.ContentTypeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * A utility for opening a File.
 */
@SuppressWarnings("restriction")
public class FileHelper {

	/**
	 * Each of these characters is replaced by an underscore before the attachment name becomes
	 * part of a temporary file name.
	 */
	private final static List<Character> INVALID_FILE_CHARS = Arrays.asList(new Character[] {
         '*', '<', '>', '"', '\\', '/', ':', '?', '|' //  OS-specific reserved characters
	 });

   private static class FileLabelProvider extends LabelProvider {
   
      @Override
      public String getText(Object element) {
         if (element instanceof IFile) {
            IPath path = ((IFile)element).getFullPath();
            return path != null ? path.toString() : ""; //$NON-NLS-1$
         }
         else
            return super.getText(element);
      }
   }

   /**
    * Maps attachment content ids to downloaded temp files so reopening the same content skips the
    * download. It is static, unsynchronized and lives for the session.
    */
   private static Map<UUID, File> fgTempFileCache = new HashMap<UUID, File>();
   
   public static String SHOW_ATTACHMENT_WARNING_DIALOG = "com.ibm.team.workitem.ide.ui.internal.editor.FileHelper.ATTACHMENT_WARNING_DIALOG"; //$NON-NLS-1$

   /**
    * Open the given File in an appropriate editor in the active workbench window.
    * @param file  The file.
    * @throws CoreException This exception is thrown if the editor could not be initialized.
    */
   public static void open(File file) throws CoreException {
	   open(null, file);
   }
   
   /**
    * Open the given File in the given workpage using an appropriate editor.
    * @param page The workpage. If this argument is null the page is set to the active workpage.
    * @param file  The file to open.
    * @throws CoreException This exception is thrown if the editor cannot be opened
    */
	public static void open(IWorkbenchPage page, File file) throws CoreException {
		// Editor id and input are computed before the page is checked, so editor lookup errors
		// surface even when no page is available.
		String editorId = getEditorId(file);
		IEditorInput input = createEditorInput(file);
		if (page == null)
			page = Util.getWorkbenchPage(null);
		// With no active page the file is silently not opened.
		if (page != null)
			page.openEditor(input, editorId);
	}

	/**
	 * Get the editor id to open the given file.
	 * @param file
	 * @return the editor id
	 */
	private static String getEditorId(File file) throws CoreException {
		String fileName = file.getName();
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor descriptor = editorReg.getDefaultEditor(fileName, ContentTypeUtils.getContentType(file));
		if (descriptor != null) {
			return descriptor.getId();
		} else { 
			// An In-place or external editor should be shown.
		   return getNonDefaultEditorId(fileName);
		}
	}

   /**
    * Create and return an editor input for the specified file.
    * @param file
    * @return the editor input
    */
   private static IEditorInput createEditorInput(File file) {
      // A file inside the workspace opens through its IFile so workspace editors apply; otherwise
      // it is opened from the local file system.
      IFile workspaceFile = getWorkspaceFile(file);
      
      if (workspaceFile != null)
         return new FileEditorInput(workspaceFile);
      else
         return new FileStoreEditorInput(EFS.getLocalFileSystem().getStore(new Path(file.getAbsolutePath())));
   }
	
   /**
    * Get the workspace file.  If there is no corresponding workspace file will resolve to null.
    * @param file
    * @return IFile
    */
	private static IFile getWorkspaceFile(File file) {
      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      IPath path = Path.fromOSString(file.getAbsolutePath());
      
      IFile[] files = workspace.getRoot().findFilesForLocation(path);
       
      // Non-existent IFiles may be returned - remove them
      // in the hope that the existing IFile will be included
      files = filterNonExistentFiles(files);
      
      // Zero matches means the file lies outside the workspace; several matches, from linked
      // resources, make the user pick one, and cancelling that dialog yields null, which falls
      // back to a file system input.
      if (files == null || files.length == 0)
         // no existing IFile corresponding to the File
         return null;
      else if (files.length == 1) 
         return files[0];
      else {
         // choose one of the possible resource
         return selectWorkspaceFile(files);
      }
	}
	
	private static IFile[] filterNonExistentFiles(IFile[] files) {
	   if (files == null)
	      return null;
	   
	   // Returns a new array holding only the files that exist, which may be empty.
	   int length = files.length;
	   ArrayList<IFile> existentFiles = new ArrayList<IFile>(length);
	   for (int i=0; i < length; i++) {
	      if (files[i].exists()) {
	         existentFiles.add(files[i]);
	      }
	   }
	   return existentFiles.toArray(new IFile[existentFiles.size()]);
	}
	
	private static IFile selectWorkspaceFile(IFile[] files) {
      ElementListSelectionDialog sld = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new FileLabelProvider());
      sld.setElements(files);
      sld.setTitle(Messages.FileHelper_SELECT_WORKSPACE_FILE); 
      sld.setMessage(Messages.FileHelper_SELECTED_FILE_REFERENCED_BY_MULTIPLE_RESOURCES); 
      int ok = sld.open();
      return ok == Window.OK ? (IFile)sld.getFirstResult() : null;
   }
	
	private static boolean askUser(final IAttachment attachment) {
	      // The dialog runs on the UI thread via syncExec; the one-element array carries the
	      // answer out of the runnable.
	      final boolean[] result = new boolean[1];
	      
	         // When the warning preference is off the attachment opens without asking.
	         if (!WorkItemIDEUIPlugin.getDefault().getPreferenceStore().getBoolean(SHOW_ATTACHMENT_WARNING_DIALOG))
	            return true;
	         
	         Display.getDefault().syncExec(new Runnable() {
	            
	            @Override
	            public void run() {
	               Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	               String msg = NLS.bind(Messages.FileHelper_ATTACHMENT_OPENED_WARNING, 
	                        attachment.getName(), ((ITeamRepository)attachment.getOrigin()).getRepositoryURI());
	                     
	               // Ask the user to confirm opening of this attachment.
	                     MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(shell, 
	                        Messages.FileHelper_DOWNLOADING_AND_OPENING, msg, Messages.FileHelper_DO_NOT_SHOW_WARNING, 
	                        false, null, null);
	                  
	                     // The preference is changed only when the toggle is checked and the user
	                     // answered yes or no, so closing the dialog never suppresses future
	                     // warnings. Both answers turn the warning off for later opens.
	                     int rc = dlg.getReturnCode();
	                      boolean useDefault = dlg.getToggleState();
	                  
	                  // Only store the preference when the user confirms no more prompting
	                  if (useDefault && (rc == IDialogConstants.YES_ID || rc == IDialogConstants.NO_ID)) {
	                     // The dialog has a toggle: Do not show this dialog again:
	                     WorkItemIDEUIPlugin.getDefault().getPreferenceStore().setValue(SHOW_ATTACHMENT_WARNING_DIALOG, !useDefault);
	                     }
	  
	                     // Return the status of the prompt:
	                     result[0] = rc == IDialogConstants.YES_ID;
	   }
	   });
	      
	   return result[0];
	}
	
	/**
	 * Open the content of the Attachment in an appropriate editor.
	 *
	 * @param attachment  The Attachment to open.
	 * @param monitor  A progress monitor.
	 * @throws TeamRepositoryException
	 * @throws CoreException
	 */
	public static void open(final IAttachment attachment, final IProgressMonitor monitor) throws TeamRepositoryException, CoreException {
		try {
	                // This may block on the UI thread, so the download below runs only after the
	                // user agrees.
	                boolean openInEditor = askUser(attachment);
	                
	                if (!openInEditor)
	                   return;
	                
			// First we will need to get the content into a temporary file.
		    final File file = createTemporaryFile(attachment, monitor);
	
			// Open the file in a FoundationUIJob
             FoundationUIJob openEditorJob = new FoundationUIJob(Messages.FileHelper_OPENING_ATTACHMENT) {

                // The download happens on the calling thread; only opening the editor is scheduled
                // into the UI thread as a system job, and its failures are reported as a job
                // status rather than thrown.
                @SuppressWarnings("synthetic-access")
               @Override
                public IStatus runProtectedInUI(IProgressMonitor monitor) {
                   try {
                       FileHelper.open(file);
                   } catch (CoreException x) {
                      return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR,  //$NON-NLS-1$
                               Messages.FileHelper_EXCEPTION_OPENING_ATTACHMENT, x); 
                   }
                   return Status.OK_STATUS;
                }
                
             };
             openEditorJob.setSystem(true);
             openEditorJob.schedule();
		} catch (IOException x) {
		   // Download I/O failures are rethrown as a CoreException under this plug-in's id.
		   throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR,  //$NON-NLS-1$
                     Messages.FileHelper_EXCEPTION_OPENING_FILE, x));
		}
	}

	/**
	 * Downloads the content of the attachment into a read-only temporary file.
	 * 
	 * @param attachment
	 * @param monitor
	 * @return the temporary file
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public static File createTemporaryFile(IAttachment attachment,
			IProgressMonitor monitor) throws IOException, TeamRepositoryException 
	{
		// The attachment must have content and name loaded before its content id can serve as the
		// cache key.
		attachment = ensureResolved(attachment, monitor);
		
		// If the attachment has been opened before, we can avoid re-downloading it from the server.
		File file = null;
		// A cached file that can no longer be read is dropped and downloaded again.
		if ((file = fgTempFileCache.get(attachment.getContent().getContentId())) != null) {
		    if (file.canRead())
		        return file; // It is still found, we can re-use the file.
		    else
		        fgTempFileCache.remove(attachment.getContent().getContentId()); // The file has been removed out from under us?
		}
        
		String name = attachment.getName();
		
		// If there's no file extension, we may have to guess one to keep the type intact.
		if (name.indexOf('.') == -1)
		{
		    // We could add a file extension based on the content type.
		    String ext = ContentTypeUtils.guessFileExtension(attachment.getContent().getContentType()); 
		    // A name with no dot gets a guessed extension so the editor registry can match it; if
		    // no guess exists the name stays as is.
		    if (ext != null)
		        name = name + "." + ext;   //$NON-NLS-1$
		}
		
		// Remove invalid characters
		for (Character invalidChar : INVALID_FILE_CHARS) {
			name = name.replace(invalidChar, '_');
		}
		
		// The random temp prefix keeps two attachments with the same name from colliding, e.g.
		// "report.txt" becomes something like tmp123_report.txt.
		file = File.createTempFile("tmp", '_' + name); //$NON-NLS-1$
		
		// Temp files are removed when the JVM exits, which is also when the cache becomes invalid.
		file.deleteOnExit();
	
		FileOutputStream fos = new FileOutputStream(file);
		try {
			ITeamRepository repo = (ITeamRepository)attachment.getOrigin();
			IContentManager manager = repo.contentManager();
			manager.retrieveContent(attachment.getContent(), fos, monitor);
			
			// The file is cached only after a successful download, so a failed transfer is never
			// reused; the partial file stays on disk until exit.
			fgTempFileCache.put(attachment.getContent().getContentId(), file);
		} finally {
			fos.close();
		}
		// Read-only marks the local copy as a view, so edits are not mistaken for changes to the
		// attachment.
		file.setReadOnly();
		return file;
	}

	/**
	 * Make sure that we have the attachment's name and content properties.  If we already
	 * have them, then the attachment is returned as is.  If the attachment is a stub, then retrieve
	 * the full profile from the repository.
	 * 
	 * @param attachment
	 * @return the resolved attachment
	 * @throws TeamRepositoryException
	 */
	private static IAttachment ensureResolved(IAttachment attachment,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Both properties are required; if either is missing the full default profile is fetched
		// from the attachment's repository.
		if (attachment.isPropertySet(IAttachment.CONTENT_PROPERTY) && attachment.isPropertySet(IAttachment.NAME_PROPERTY))
			return attachment;
		
		IAuditableClient client = (IAuditableClient)((ITeamRepository)attachment.getOrigin()).getClientLibrary(IAuditableClient.class);
		return (IAttachment) client.resolveAuditable(attachment, IAttachment.DEFAULT_PROFILE, monitor);
	}

	/**
	 * Get the editor id to use for opening a file of the given name when
	 * no default editor is registered for its name and content type. The
	 * file is then opened in one of the following editors: 1) a System
	 * external editor, if available. 2) the DefaultTextEditor.
	 * 
	 * @param fileName
	 * @return the editor id to use
	 */
	private static String getNonDefaultEditorId(String fileName) {
	   IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor editorDescriptor = null;
		// Always true here, so the lookup goes straight to the system external editor check.
		if (editorDescriptor == null) {
			// Next try to use a platform External editor
			if (editorReg.isSystemExternalEditorAvailable(fileName)) {
				editorDescriptor = editorReg.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
			}
		}
		if (editorDescriptor != null) {
			return editorDescriptor.getId();
		}
		// The plain text editor is the fallback when the system has no external editor for the
		// name.
		return "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
	}
}
