/*
 * A hyperlink for one work item link found inside a single line. Its region adds the link's
 * in-line offset to the line's document offset. open gathers the link's URIs and does nothing when
 * there are none. It opens a single URI directly, or merges several into one multi-URI first.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.MultiHyperlinkHandler;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;

import java.net.URI;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * Implementation of link to a work item.
 */
public class WorkItemHyperLink implements IHyperlink {

	private DetectedTextLink fLink;
	/**
	 * Document offset of the line the link was found in; the link's own offset counts from there.
	 */
	private int fLineOffset;

	public WorkItemHyperLink(DetectedTextLink link, int lineOffset) {
		fLink = link;
		fLineOffset = lineOffset;
	}

	public IRegion getHyperlinkRegion() {
		// Example: a line starting at 120 with a link at offset 7 gives a region starting at 127.
		return new Region(fLineOffset + fLink.getOffset(), fLink.getLength());
	}

	public String getHyperlinkText() {
		return Messages.WorkItemHyperLink_OPEN_WORK_ITEM;
	}

	public String getTypeLabel() {
		return null;
	}

	@SuppressWarnings({ "unchecked" })
	public void open() {
		List uris = fLink.createURIs();
		if (uris.size() == 0) {
			return;
		}
		URI uri;
		if (uris.size() > 1) {
			uri = MultiHyperlinkHandler.createMultiURI(uris);
		} else {
			uri = (URI)uris.get(0);
		}
		Hyperlinks.openHyperlink(uri);
	}
}
