// Stand-in for the team platform's process attachments working copy: the files (icons, templates, scripts) stored with a project area under paths.
package team.platform.stubs.internal;

import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The attachments are ProcessAttachment items of the repository whose process area is the project
 * area; creating, updating and deleting one stores the change at once. The files given for new or
 * updated attachments stay known as their local files for the session.
 */
public class ProcessAttachmentsWorkingCopy implements IProcessAttachmentsWorkingCopy {

	private final ProjectArea fProjectArea;
	private final List<IWorkingCopyListener> fListeners = new CopyOnWriteArrayList<IWorkingCopyListener>();
	private final Map<com.ibm.team.repository.common.UUID, File> fLocalFiles = new HashMap<com.ibm.team.repository.common.UUID, File>();

	public ProcessAttachmentsWorkingCopy(ProjectArea projectArea) {
		fProjectArea = projectArea;
	}

	private TeamRepository repository() {
		return (TeamRepository) fProjectArea.getOrigin();
	}

	public IProcessAttachmentHandle[] getAttachments() {
		List<IProcessAttachmentHandle> result = new ArrayList<IProcessAttachmentHandle>();
		for (ProcessAttachment attachment : repository().store().<ProcessAttachment> all(IProcessAttachment.ITEM_TYPE)) {
			Object area = attachment.getProperty(ProcessAttachment.PROCESS_AREA);
			if (area instanceof IProcessItemHandle && ((IProcessItemHandle) area).sameItemId(fProjectArea))
				result.add(attachment);
		}
		return result.toArray(new IProcessAttachmentHandle[result.size()]);
	}

	private ProcessAttachment current(IProcessAttachmentHandle handle) {
		return (ProcessAttachment) repository().store().current(handle.getItemId());
	}

	public String getPath(IProcessAttachmentHandle handle) {
		ProcessAttachment attachment = current(handle);
		return attachment == null ? null : attachment.getPath();
	}

	public IContent getContent(IProcessAttachmentHandle handle) {
		ProcessAttachment attachment = current(handle);
		return attachment == null ? null : attachment.getContent();
	}

	/** The file the attachment was created or last updated from in this session, or null. */
	public File getLocalFile(IProcessAttachmentHandle handle) {
		return fLocalFiles.get(handle.getItemId());
	}

	public boolean isModifiable(IProcessAttachmentHandle handle) {
		return current(handle) != null;
	}

	public IProcessAttachmentHandle createAttachment(String path, File file) {
		ProcessAttachment attachment = (ProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem(repository());
		attachment.setProperty(ProcessAttachment.PROCESS_AREA, fProjectArea.getItemHandle());
		ProcessAttachment stored = store(attachment, path, file);
		fire("processAttachments.add", null, new IProcessItemHandle[] { stored }); //$NON-NLS-1$
		return stored;
	}

	public void updateAttachmentProperties(IProcessAttachmentHandle handle, String path, File file) {
		ProcessAttachment attachment = current(handle);
		if (attachment == null)
			throw new IllegalArgumentException("No such attachment: " + handle); //$NON-NLS-1$
		ProcessAttachment stored = store((ProcessAttachment) attachment.getWorkingCopy(), path, file);
		fire("processAttachments.update", new IProcessItemHandle[] { attachment }, new IProcessItemHandle[] { stored }); //$NON-NLS-1$
	}

	public void deleteAttachment(IProcessAttachmentHandle handle) {
		try {
			repository().store().delete(handle);
		} catch (TeamRepositoryException e) {
			throw new IllegalArgumentException(e);
		}
		fLocalFiles.remove(handle.getItemId());
		fire("processAttachments.delete", new IProcessItemHandle[] { handle }, null); //$NON-NLS-1$
	}

	/** Stores the working copy with the path and the file's bytes; failures to read or store are IllegalStateExceptions. */
	private ProcessAttachment store(ProcessAttachment workingCopy, String path, File file) {
		workingCopy.setProperty(ProcessAttachment.PATH, path);
		if (file != null) {
			try {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				workingCopy.setProperty(ProcessAttachment.CONTENT, new Content(Files.readAllBytes(file.toPath()),
						type == null ? "application/octet-stream" : type, null)); //$NON-NLS-1$
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		Auditable stored;
		try {
			stored = repository().store().save(workingCopy);
		} catch (TeamRepositoryException e) {
			throw new IllegalStateException(e);
		}
		if (file != null)
			fLocalFiles.put(stored.getItemId(), file);
		return (ProcessAttachment) stored;
	}

	private void fire(String property, Object oldValue, Object newValue) {
		WorkingCopyChangeEvent event = new WorkingCopyChangeEvent(this, property, oldValue, newValue);
		for (IWorkingCopyListener listener : fListeners)
			listener.workingCopyChanged(event);
	}

	public void addWorkingCopyListener(IWorkingCopyListener listener) {
		fListeners.add(listener);
	}

	public void removeWorkingCopyListener(IWorkingCopyListener listener) {
		fListeners.remove(listener);
	}

	public IProcessAttachmentHandle createAttachment(String path, File file, String contentType, String characterEncoding) {
		ProcessAttachment attachment = (ProcessAttachment) IProcessAttachment.ITEM_TYPE.createItem(repository());
		attachment.setProperty(ProcessAttachment.PROCESS_AREA, fProjectArea.getItemHandle());
		try {
			attachment.setProperty(ProcessAttachment.CONTENT, new Content(Files.readAllBytes(file.toPath()), contentType, characterEncoding));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ProcessAttachment stored = store(attachment, path, null);
		fLocalFiles.put(stored.getItemId(), file);
		fire("processAttachments.add", null, new IProcessItemHandle[] { stored }); //$NON-NLS-1$
		return stored;
	}

	private boolean fDisposed;

	public boolean isDisposed() {
		return fDisposed;
	}

	/** Called when the process container working copy is disposed. */
	public void dispose() {
		fDisposed = true;
	}
}
