/*
 * Copies a process attachment to a local file in a background job. download asks before
 * overwriting an existing target and then schedules the job. runProtected copies from the working
 * copy's local file when there is one; otherwise it streams the attachment content from the
 * repository it came from.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class DownloadAttachmentJob extends FoundationJob {

	private final File fTargetFile;
	private final IProcessAttachmentHandle fAttachment;
	private final IProcessAttachmentsWorkingCopy fWorkingCopy;

	public DownloadAttachmentJob(IProcessAttachmentsWorkingCopy workingCopy, IProcessAttachmentHandle processAttachment, String localFilePath) {
		super(Messages.DownloadAttachmentJob_TITLE);
		fWorkingCopy = workingCopy;
		fAttachment = processAttachment;
		// The path is only wrapped here; whether the file exists is checked later, in download.
		fTargetFile = new File(localFilePath);
		setPriority(Job.SHORT);
		setSystem(false);
		// A user job that is not a system job, so the copy is visible to the user as it runs.
		setUser(true);
	}

	/**
	 * Must be called on the UI thread with a live shell, since it may open a confirmation dialog;
	 * cancelling the dialog means the job is never scheduled.
	 */
	public void download(Shell shell) {
		if(fTargetFile.exists()) {
			if(!MessageDialog.openConfirm(shell, Messages.DownloadAttachmentJob_CONFIRM_OVERWRITE, Messages.DownloadAttachmentJob_CONFIRM_MESSAGE)) {
				return;
			}
		}
		schedule();
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
		// A local copy in the working copy takes precedence over fetching from the server.
		File localFile = fWorkingCopy.getLocalFile(fAttachment);
		if(localFile != null) {
			copyFile(localFile, fTargetFile, monitor);
		} else {
			IContent content = fWorkingCopy.getContent(fAttachment);
			copyContent(content, fTargetFile, monitor);
		}
		return Status.OK_STATUS;
	}

	private void copyContent(IContent content, File file, IProgressMonitor monitor) throws TeamRepositoryException, FileNotFoundException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			// The handle's origin is cast to a team repository, whose content manager writes the
			// bytes straight into the file stream.
			ITeamRepository origin = (ITeamRepository) fAttachment.getOrigin();
			origin.contentManager().retrieveContent(content, out, monitor);
		} finally {
			StreamUtils.silentClose(out);
		}
	}

	private void copyFile(File from, File to, IProgressMonitor monitor) throws IOException {
		// Copying a file onto itself would truncate it when the output stream opens, so identical
		// paths are skipped.
		if(from.equals(to)) {
			return;
		}
		InputStream in = new BufferedInputStream(new FileInputStream(from));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(to));
		try {
			StreamUtils.copyStream(in, out);
		} finally {
			// Both streams are closed in finally, so a failed copy still releases the file
			// handles.
			StreamUtils.silentClose(in);
			StreamUtils.silentClose(out);
		}
	}
}
