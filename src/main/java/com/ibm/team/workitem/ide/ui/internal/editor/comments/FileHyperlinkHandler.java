/*
 * Turns workspace files and java.io.File objects into hyperlink references, and turns file-scheme
 * URIs back into File objects. createHyperlink maps an IFile to a File through its local location.
 * It then builds a reference from the file name, a label made from the canonical parent directory,
 * and the file URI. Anything it cannot build is passed to the superclass.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public final class FileHyperlinkHandler extends HyperlinkHandler {
	
	public static final String FILE_SCHEME = "file";

	@Override
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		Object element = object;
		if (element instanceof IFile) {
			IFile file = (IFile) element;
			IPath location = file.getLocation();
			// getLocation is null when the resource has no local file system location; the IFile
			// is then left as is, fails the File check below and falls through to the superclass.
			if (location != null) {
				element = new File(location.toOSString());
			}
		}
		if (element instanceof File) {
			File file = (File) element;
			String filename = file.getName();
			try {
				File parent = file.getParentFile();
				String fullname;
				if (parent != null) {
					fullname = parent.getCanonicalPath();
				}
				else {
					// Example: for /tmp/notes.txt the link name is notes.txt and the label is
					// formatted from the canonical form of /tmp. A bare name such as notes.txt has
					// no parent and gets the root instead.
					fullname = "/"; //$NON-NLS-1$
				}
				String location = MessageFormat.format(Messages.FileHyperlinkHandler_LOCATION_PATTERN, fullname);
				return new URIReference(filename, location, "java.io.File", file.toURI()); //$NON-NLS-1$
			}
			catch (IOException e) {
				// keep going
			}
		}
		// Reached for non-file objects and when canonicalizing the parent path threw IOException.
		return super.createHyperlink(object, monitor);
	}

	public boolean handles(URI uri) {
		return false;
	}

	@Override
	public boolean links(Object uriReference) {
		return (uriReference instanceof File) || (uriReference instanceof IFile);
	}

	public Object resolve(URI uri, ContextProvider contextProvider, IProgressMonitor monitor) throws CoreException {
		try {
			return new File(uri);
		}
		catch (IllegalArgumentException e) {
			// File(URI) rejects URIs that are not absolute, hierarchical file URIs or that carry a
			// query or fragment; such input yields null rather than an exception.
			return null;
		}
	}

	public boolean resolves(URI uri) {
		Assert.isNotNull(uri);
		String scheme = uri.getScheme();
		// A URI without a scheme gives null here and is rejected.
		return FILE_SCHEME.equals(scheme);
	}
}
