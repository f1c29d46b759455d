// Stand-in for the team platform's reference (not served by any registry): only what this plug-in calls.
package com.ibm.team.links.internal.links;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import org.eclipse.emf.ecore.InternalEObject;

public abstract class Reference extends org.eclipse.emf.ecore.impl.MinimalEObjectImpl.Container implements com.ibm.team.links.common.IReference {

	// Stand-in: the end of a link; its container (eContainer) is the link once the reference is in one.
	private final String fComment;

	protected Reference(String comment) {
		fComment = comment;
	}

	public ILink getLink() {
		return eContainer() instanceof ILink ? (ILink) eContainer() : null;
	}

	/** Puts the reference into a link (the stand-in repository's link items). */
	public void setLink(ILink link) {
		eContainer = (InternalEObject) link;
	}

	public String getComment() {
		return fComment;
	}

	public boolean isItemReference() {
		return false;
	}

	public boolean isURIReference() {
		return false;
	}

	@Override
	public String toString() {
		return String.valueOf(createURI());
	}

	/** The end point the reference was added at (to a work item's references), until it is in a link. */
	private com.ibm.team.links.common.registry.IEndPointDescriptor fEndPoint;

	public void setEndPoint(com.ibm.team.links.common.registry.IEndPointDescriptor endPoint) {
		fEndPoint = endPoint;
	}

	/** The end point of the reference: the one it was added at or is listed under, else its end of its link, or null. */
	public com.ibm.team.links.common.registry.IEndPointDescriptor getEndPoint() {
		return fEndPoint == null && getLink() != null ? getLink().getThisEndpointDescriptor(this) : fEndPoint;
	}
}
