// Stand-in for the team platform's hyperlink handler (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.rcp.core.hyperlinks;

import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.foundation.common.URIReference;
import java.net.URI;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class HyperlinkHandler {

	/** True when this handler opens the URI (Hyperlinks asks the registered handlers in order). */
	public boolean handles(URI uri) {
		return false;
	}

	/** True when this handler makes hyperlinks for the object. */
	public boolean links(Object object) {
		return false;
	}

	/** A hyperlink to the object, or null when this handler makes none for it. */
	public URIReference createHyperlink(Object object) {
		return null;
	}

	/** Opens the URI; handlers that handle URIs open them. */
	public void open(URI uri, ContextProvider context, IProgressMonitor monitor) {
	}

	/** Opens the URI and tells how it went; by default open(uri, context, monitor). */
	public IStatus open2(URI uri, ContextProvider context, IProgressMonitor monitor) {
		open(uri, context, monitor);
		return Status.OK_STATUS;
	}

	/** A hyperlink to the object, made with a progress monitor; null when this handler makes none. */
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		return null;
	}

	/** True when this handler turns the URI into an object (resolve). */
	public boolean resolves(URI uri) {
		return false;
	}

	/** The object of the URI, or null. */
	public Object resolve(URI uri, ContextProvider context, IProgressMonitor monitor) throws CoreException {
		return null;
	}

	/** The item type the URI names, or null. */
	public IItemType guessItemType(URI uri) {
		Location location = getLocation(uri);
		return location == null ? null : location.getItemType();
	}

	/** The location the URI stands for, or null when it is no item location. */
	public Location getLocation(URI uri) {
		try {
			return Location.location(uri);
		} catch (TeamRepositoryException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The object of the URI, or null. */
	public Object resolve(URI uri, ContextProvider context) throws TeamRepositoryException {
		return null;
	}
}
