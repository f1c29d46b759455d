// Stand-in for the team platform's artifact link (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.client.internal;

import com.ibm.team.links.common.IReference;

public class ArtifactLink {

	/** An artifact of a work item (e.g. a related URL or attachment link): the reference it wraps. */
	private final IReference fReference;

	public ArtifactLink(IReference reference) {
		fReference = reference;
	}

	public IReference getReference() {
		return fReference;
	}

	// An attachment link knows its attachment (name, size); a reference to a local file (file: URI,
	// as Utils.createReference(File) makes) is an attachment still to be uploaded when the work
	// item is saved.
	private com.ibm.team.workitem.common.model.IAttachment fAttachment;

	public ArtifactLink(IReference reference, com.ibm.team.workitem.common.model.IAttachment attachment) {
		this(reference);
		fAttachment = attachment;
	}

	private java.io.File getFile() {
		if (fReference.isURIReference() && "file".equals(((com.ibm.team.links.common.IURIReference) fReference).getURI().getScheme())) //$NON-NLS-1$
			return new java.io.File(((com.ibm.team.links.common.IURIReference) fReference).getURI());
		return null;
	}

	/** Whether the artifact is a local file that is uploaded on save. */
	public boolean needsUpload() {
		return getFile() != null;
	}

	public String getName() {
		if (fAttachment != null)
			return fAttachment.getName();
		java.io.File file = getFile();
		return file != null ? file.getName() : fReference.getComment();
	}

	/** The size in bytes, or -1 when unknown. */
	public long getContentLength() {
		if (fAttachment != null && fAttachment.getContent() != null)
			return fAttachment.getContent().getRawLength();
		java.io.File file = getFile();
		return file != null ? file.length() : -1;
	}
}
