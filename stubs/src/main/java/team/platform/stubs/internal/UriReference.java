// Stand-in for the team platform's reference to a URI (one end of a link to something outside the repository).
package team.platform.stubs.internal;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.internal.links.Reference;

import java.net.URI;

public class UriReference extends Reference implements IURIReference {

	private final URI fURI;

	public UriReference(URI uri, String comment) {
		super(comment);
		fURI = uri;
	}

	public URI getURI() {
		return fURI;
	}

	@Override
	public boolean isURIReference() {
		return true;
	}

	public Object resolve() {
		return fURI;
	}

	public IReference makeClone() {
		return new UriReference(fURI, getComment());
	}

	public URI createURI() {
		return fURI;
	}

	public boolean sameDetailsExcludingCommentAs(IReference other) {
		return other instanceof IURIReference && ((IURIReference) other).getURI().equals(fURI);
	}
}
