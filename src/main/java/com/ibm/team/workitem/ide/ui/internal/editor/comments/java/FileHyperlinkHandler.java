/*
 * Turns workspace IFile and java.io.File objects into hyperlink references and resolves "file"
 * URIs back into File objects. createHyperlink first converts an IFile that has a local location
 * into a File. It then builds a URIReference from the file name and its canonical parent
 * directory; other objects and I/O failures fall back to the base handler. handles rejects every
 * URI, while resolves accepts the "file" scheme.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments.java;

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

/**
 * A HyperlinkHandler implementation for java.io.File objects.
 */
public final class FileHyperlinkHandler extends HyperlinkHandler {
	public static final String FILE_SCHEME = "file"; //$NON-NLS-1$

	@Override
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		Object element = object;
		if (element instanceof IFile) {
			IFile file= (IFile) element;
			IPath location= file.getLocation();
			if (location != null) {
				// An IFile whose location is null stays an IFile, is not matched by the File
				// branch, and goes to the base handler.
				element= new File(location.toOSString());
			}
		}
		if (element instanceof File) {
			File file= (File) element;
			String linkText= file.getName();
			try {
				String parentFile;
				File parent = file.getParentFile();
				if (parent != null) {
					parentFile= parent.getCanonicalPath();
				} else {
					// A File with no parent, such as new File("a.txt"), is summarized with "/" as
					// its location.
					parentFile= "/"; //$NON-NLS-1$
				}
				String linkSummary= MessageFormat.format(Messages.FileHyperlinkHandler_LOCATION_PATTERN, parentFile);
				return new URIReference(linkText, linkSummary, File.class.getName(), file.toURI());
			} catch (IOException x) {
				// ignore, and try super
			}
		}
		return super.createHyperlink(object, monitor);
	}
	

	@Override
	public boolean handles(URI uri) {
		// Returning false means this handler never opens URIs itself; resolve still maps them to
		// File objects.
		return false;
	}

	@Override
	public boolean links(Object object) {
		if (!(object instanceof File) && !(object instanceof IFile)) {
		    return false;
		}
		return true;
	}

	public Object resolve(URI uri, ContextProvider contextProvider, IProgressMonitor progressMonitor) throws CoreException {
		try {
			// The File(URI) constructor rejects URIs that are not absolute hierarchical file URIs,
			// such as ones with a query or fragment; null is returned then.
			return new File(uri);
		} catch (java.lang.IllegalArgumentException e) {
			// do nothing, return null
		}
		return null;
	}

	public boolean resolves(URI uri) {
		// A null URI fails this assertion instead of returning false.
		Assert.isNotNull(uri);
		String scheme= uri.getScheme();
		return "file".equals(scheme); //$NON-NLS-1$
	}
}
