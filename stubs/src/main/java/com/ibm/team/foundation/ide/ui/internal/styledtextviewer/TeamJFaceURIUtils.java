// Stand-in for the team platform's team j face uri utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import org.eclipse.core.runtime.IProgressMonitor;
import java.util.List;
import java.util.ArrayList;
import java.net.URI;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.common.URIReference;
public class TeamJFaceURIUtils {

	/**
	 * Links to the elements: references to URIs as they are, URIs as links to themselves, anything
	 * else as the hyperlink its hyperlink handler makes; elements that give none are left out.
	 */
	public static URIReference[] createURIReferences(Object[] elements, IProgressMonitor monitor) {
		List<URIReference> result = new ArrayList<URIReference>();
		for (Object element : elements) {
			URIReference reference;
			if (element instanceof URIReference) {
				reference = (URIReference) element;
			} else if (element instanceof URI) {
				reference = new URIReference(element.toString(), "", (URI) element); //$NON-NLS-1$
			} else {
				reference = Hyperlinks.create(element, monitor);
			}
			if (reference != null)
				result.add(reference);
		}
		return result.toArray(new URIReference[result.size()]);
	}
}
