// Stand-in for the team platform's work item comment: contained in its work item (eContainer), immutable once made.
package team.platform.stubs.internal;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IComment;

import java.sql.Timestamp;

import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class Comment extends MinimalEObjectImpl.Container implements IComment {

	private final IContributorHandle fCreator;
	private final XMLString fContent;
	private final Timestamp fCreationDate;

	public Comment(IContributorHandle creator, XMLString content, Timestamp creationDate) {
		fCreator = creator;
		fContent = content;
		fCreationDate = creationDate;
	}

	/** The same comment held by another work item (a copy of the one it was in). */
	public Comment copyTo(InternalEObject workItem) {
		Comment copy = new Comment(fCreator, fContent, fCreationDate);
		copy.eContainer = workItem;
		return copy;
	}

	public void setContainer(InternalEObject workItem) {
		eContainer = workItem;
	}

	public IContributorHandle getCreator() {
		return fCreator;
	}

	public XMLString getHTMLContent() {
		return fContent;
	}

	public Timestamp getCreationDate() {
		return fCreationDate;
	}

	/** Comments are values: the same creator, content and date make the same comment (e.g. in a copy of a work item). */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Comment))
			return false;
		Comment other = (Comment) obj;
		return java.util.Objects.equals(fContent, other.fContent) && java.util.Objects.equals(fCreationDate, other.fCreationDate)
				&& (fCreator == null ? other.fCreator == null : fCreator.sameItemId(other.fCreator));
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(fContent, fCreationDate);
	}
}
