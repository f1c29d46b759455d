/*
 * Lets the workbench open a work item attachment in an editor as read-only storage. The input
 * wraps the attachment in a nested storage object that supplies the name, used for the title,
 * tooltip and registry icon. That storage object also streams the content from the attachment's
 * repository when asked. Two inputs are equal when their attachments share an item id.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;

import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * The input to an attachment editor
 */
public class AttachmentEditorInput extends PlatformObject implements IStorageEditorInput {

	/**
	 * Content is fetched only when getContents is called, not when the input is built.
	 */
	private static class AttachmentStorage extends PlatformObject implements IStorage {
		private IAttachment fAttachment;

		public AttachmentStorage(IAttachment attachment) {
			fAttachment = attachment;
		}
		@Override
		public InputStream getContents() throws CoreException {
			
			try {
				// Repository failures are rethrown as a CoreException with an error status whose
				// message names the attachment.
				return getInputStream(fAttachment.getContent(), null);
			} catch (TeamRepositoryException x) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR,  //$NON-NLS-1$
				NLS.bind(Messages.AttachmentEditorInput_EXCEPTION_RESOLVING, fAttachment.getName()), x));
			}
		}
		
		private InputStream getInputStream(IContent content, IProgressMonitor monitor) throws TeamRepositoryException {
			// The attachment's origin is cast to its team repository, whose content manager opens
			// the stream, here with a null progress monitor.
			return ((ITeamRepository) fAttachment.getOrigin()).contentManager().retrieveContentStream(content, monitor);
		}
		
		@Override
		public IPath getFullPath() {
			// An attachment has no workspace path, so null is returned.
			return null;
		}
		@Override
		public String getName() {
			return fAttachment.getName();
		}
		@Override
		public boolean isReadOnly() {
			return true;
		}

		public IAttachmentHandle getAttachmentHandle() {
			return fAttachment;
		}
	}

	private AttachmentStorage fAttachmentStorage;

	public AttachmentEditorInput(IAttachment attachment) {
		fAttachmentStorage = new AttachmentStorage(attachment);
	}
	@Override
	public IStorage getStorage() throws CoreException {
		return fAttachmentStorage;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		// The icon is looked up in the editor registry by the attachment's file name, so its
		// extension decides which icon is shown.
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(fAttachmentStorage.getName());
	}

	@Override
	public String getName() {
		return fAttachmentStorage.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return fAttachmentStorage.getName();
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}		
		// Any other type, including null, is unequal.
		if (!(obj instanceof AttachmentEditorInput)) {
			return false;
		}
		// Only the attachment item ids are compared, not names or content.
		return (((AttachmentEditorInput) obj).getAttachmentHandle().sameItemId(getAttachmentHandle()));
	}
	
	public IAttachmentHandle getAttachmentHandle() {
		return fAttachmentStorage.getAttachmentHandle();
	}

}
