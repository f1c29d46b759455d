// Stand-in for the team platform's process attachments working copy (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.client.workingcopies;

public interface IProcessAttachmentsWorkingCopy {

	/** The attachments of the process container. */
	com.ibm.team.process.common.IProcessAttachmentHandle[] getAttachments();

	String getPath(com.ibm.team.process.common.IProcessAttachmentHandle attachment);

	com.ibm.team.repository.common.IContent getContent(com.ibm.team.process.common.IProcessAttachmentHandle attachment);

	/** The local file the attachment was created or updated from, or null. */
	java.io.File getLocalFile(com.ibm.team.process.common.IProcessAttachmentHandle attachment);

	boolean isModifiable(com.ibm.team.process.common.IProcessAttachmentHandle attachment);

	/** Adds an attachment with the given path and the content of the file. */
	com.ibm.team.process.common.IProcessAttachmentHandle createAttachment(String path, java.io.File file);

	void updateAttachmentProperties(com.ibm.team.process.common.IProcessAttachmentHandle attachment, String path, java.io.File file);

	void deleteAttachment(com.ibm.team.process.common.IProcessAttachmentHandle attachment);

	/** Told of added ("processAttachments.add"), updated (".update") and deleted (".delete") attachments. */
	void addWorkingCopyListener(IWorkingCopyListener listener);

	void removeWorkingCopyListener(IWorkingCopyListener listener);

	/** Adds an attachment with the given path and the content of the file, of the given content type and character encoding. */
	com.ibm.team.process.common.IProcessAttachmentHandle createAttachment(String path, java.io.File file, String contentType, String characterEncoding);

	/** Whether the working copy was disposed (with its process container working copy). */
	boolean isDisposed();
}
