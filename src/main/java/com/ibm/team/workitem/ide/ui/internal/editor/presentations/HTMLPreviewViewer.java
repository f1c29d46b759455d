/*
 * Shows HTML content in an SWT Browser: setContent stores the content, wraps each detected text
 * link in an anchor, places the result in a fixed HTML template with cached rich-text style sheets
 * and loads it into the browser. A location listener cancels navigation to any parsable URI other
 * than about:blank and opens it through Hyperlinks instead, so clicking a link leaves the preview
 * page in place.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.TextLinkDetectorManager;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.tooltip.BrowserTooltipSupport;
import com.ibm.team.ui.editor.ITeamFormPartSite;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * SWT {@link Browser}-based preview of HTML content that renders detected
 * links clickable.
 *
 */
public class HTMLPreviewViewer {
	/**
	 * The first placeholder takes the style sheet text and the second the body HTML.
	 */
	private static final String TEMPLATE =
		"<html><head><style>%s</style></head><body class=\"com-ibm-team-workitem-shared-RichText\">%s</body></html>"; //$NON-NLS-1$
	
	private final LinkDetector fLinkDetector;
	private final Browser fBrowser;
	
	private String fStyle = null;
	private XMLString fContent = XMLString.EMPTY;

	public HTMLPreviewViewer(Composite parent, ITeamFormPartSite site) {
		// Link detection uses the site's ContextProvider as its context.
		fLinkDetector = TextLinkDetectorManager.getDefault().createLinkDetector(false);
		fLinkDetector.setContext((ContextProvider)site.getAdapter(ContextProvider.class));
		fBrowser = new Browser(parent, SWT.NONE);
		new BrowserTooltipSupport(fBrowser, true, false);
		fBrowser.addLocationListener(new LocationAdapter() {
			private static final String ABOUT_BLANK = "about:blank"; //$NON-NLS-1$

			@Override
			public void changing(LocationEvent event) {
				// about:blank is allowed to load so content set through setText is not cancelled.
				if (ABOUT_BLANK.equals(event.location)) return;

				try {
					URI uri = new URI(event.location);
					// Navigation is cancelled only after the URI parses, so unparsable locations
					// still reach the browser.
					event.doit= false;
					Hyperlinks.open(uri, null);
				} catch (URISyntaxException e) {
					/* If it's not even a valid URI,
					 * just let the browser try to figure it out. */
					return;
				}
			}
		});
	}
	
	public void setContent(XMLString content) {
		// Equal content skips the reload; null is stored as empty content and rendered.
		if (fContent.equals(content))
			return;
		fContent = content != null ? content : XMLString.EMPTY;
		
		setBrowserText();
	}
	
	public Control getControl() {
		return fBrowser;
	}
	
	public void dispose() {
		fBrowser.dispose();
	}
	
	private void setBrowserText() {
		// Link offsets from the detector are applied to the content's XML text.
		List<DetectedTextLink> match= fLinkDetector.match(fContent);
		String content= replaceLinks(fContent.getXMLText(), match);
		String html = String.format(TEMPLATE, getStyle(), content);
		fBrowser.setText(html);
	}

	/**
	 * Copies the text between links unchanged and wraps each link span in an anchor to its first
	 * URI; spans with no URI or a null first URI are copied as they are. For text see x1 now with
	 * one link at offset 4 of length 2, the result is see, the anchored x1, then now.
	 */
	private String replaceLinks(String text, List<DetectedTextLink> detectedLinks) {
		if (detectedLinks.isEmpty()) {
			return text;
		}
		
		// The capacity estimate allows about 30 extra characters of markup per link.
		StringBuilder builder= new StringBuilder(text.length() + 30 * detectedLinks.size());
		char[] textChars= text.toCharArray();
		int start= 0;
		
		//ORDER detected links by offset
		List<DetectedTextLink> results= order(detectedLinks);
		
		for (DetectedTextLink detectedTextLink : results) {
			int offset= detectedTextLink.getOffset();
			int linkLength= detectedTextLink.getLength();
			List<URI> uris= detectedTextLink.createURIs();

			builder.append(textChars, start, offset - start);
			// just use the first
			if (!uris.isEmpty()) {
				URI uri= uris.get(0);
				if (uri == null) {
					builder.append(textChars, offset, linkLength);
				} else {
					builder.append("<a href=\""); //$NON-NLS-1$
					builder.append(uri.toString());
					builder.append("\">"); //$NON-NLS-1$
					builder.append(textChars, offset, linkLength);
					builder.append("</a>"); //$NON-NLS-1$
				}
			} else {
				builder.append(textChars, offset, linkLength);
			}

			start= offset + linkLength;
		}
		
		// Appends the remaining text after the last link.
		if (start < text.length()) {
			builder.append(textChars, start, text.length() - start);
		}
		return builder.toString();
	}

	private List<DetectedTextLink> order(List<DetectedTextLink> detectedLinks) {
		// Sorts a copy, leaving the detector's list unchanged; ascending offsets let replaceLinks
		// walk the text once from start to end.
		ArrayList<DetectedTextLink> results= new ArrayList<DetectedTextLink>(detectedLinks);
		Collections.sort(results, new Comparator<DetectedTextLink>() {
			public int compare(DetectedTextLink o1, DetectedTextLink o2) {
				return o1.getOffset() - o2.getOffset();
			}
		});
		return results;
	}
	
	private String getStyle() {
		// Built once from the fonts style followed by the shared style, then reused for every
		// render.
		if (fStyle == null) {
			fStyle = RichTextStyleSheetLoader.getInstance().getFontsStyle();
			fStyle += RichTextStyleSheetLoader.getInstance().getSharedStyle();
		}
		return fStyle;
	}
}
