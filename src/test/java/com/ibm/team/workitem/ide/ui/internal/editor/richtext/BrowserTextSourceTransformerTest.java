package com.ibm.team.workitem.ide.ui.internal.editor.richtext;

import static org.junit.Assert.assertEquals;

import com.ibm.team.foundation.common.DetectedTextLink;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The text shown in the rich-text browser gets its detected links wrapped in dynamic
 * links, and the text read back from the browser loses those wrappers again.
 */
public class BrowserTextSourceTransformerTest {

	/** A detected link whose first URI is the given one (null: a link that makes no URI). */
	private static DetectedTextLink link(int offset, String text, final String uri) {
		// The URIs are fixed here, so the transformer needs no repository to resolve them. A null
		// uri gives a list holding one null.
		return new DetectedTextLink(offset, text) {
			@Override
			public List<URI> createURIs() {
				return Collections.singletonList(uri == null ? null : URI.create(uri));
			}
		};
	}

	@Test
	public void detectedLinksAreWrappedInOffsetOrder() {
		String text = "see defect 12 and task 3"; //$NON-NLS-1$
		// The links are given out of order, 18 before 4. "see " puts "defect 12" at 4, and "see
		// defect 12 and " puts "task 3" at 18; the output wraps them in text order.
		String result = new BrowserTextSourceTransformer().replaceDetectedLinks(text, Arrays.asList(
				link(18, "task 3", "https://repo/resource/itemName/com.ibm.team.workitem.WorkItem/3"), //$NON-NLS-1$ //$NON-NLS-2$
				link(4, "defect 12", "https://repo/resource/itemName/com.ibm.team.workitem.WorkItem/12"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("see <dynamiclink><a href=\"https://repo/resource/itemName/com.ibm.team.workitem.WorkItem/12\">defect 12</a></dynamiclink>" //$NON-NLS-1$
				+ " and <dynamiclink><a href=\"https://repo/resource/itemName/com.ibm.team.workitem.WorkItem/3\">task 3</a></dynamiclink>", result); //$NON-NLS-1$
	}

	@Test
	public void linksInsideAnAnchorOrWithoutURIStayText() {
		String anchored = "<a href=\"x\">defect 12</a>"; //$NON-NLS-1$
		// Offset 12 lies just after <a href="x">, inside an existing anchor, so the text is left
		// unchanged.
		assertEquals(anchored, new BrowserTextSourceTransformer().replaceDetectedLinks(anchored, Arrays.asList(link(12, "defect 12", "https://repo/12")))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("defect 12", new BrowserTextSourceTransformer().replaceDetectedLinks("defect 12", Arrays.asList(link(0, "defect 12", null)))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// a link that makes no URI at all, e.g. an address that is no valid URI
		DetectedTextLink noURI = new DetectedTextLink(4, "http://repo/a|b") { //$NON-NLS-1$
			@Override
			public List<URI> createURIs() {
				return Collections.emptyList();
			}
		};
		// A link with an empty URI list leaves the text as it is.
		assertEquals("see http://repo/a|b now", new BrowserTextSourceTransformer().replaceDetectedLinks("see http://repo/a|b now", Arrays.asList(noURI))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void outputLosesTheDynamicLinksAndNonBreakingSpaces() {
		BrowserTextSourceTransformer transformer = new BrowserTextSourceTransformer();
		// The dynamiclink and anchor wrappers go, keeping only the link text, and &#160; becomes a
		// plain space.
		assertEquals("see defect 12 now", transformer.transformOutput("see <dynamiclink><a href=\"u\">defect&#160;12</a></dynamiclink> now")); //$NON-NLS-1$ //$NON-NLS-2$
		// Newlines between tags are dropped.
		assertEquals("<ul><li>a</li><li>b</li></ul>", transformer.transformOutput("<ul>\n<li>a</li>\n<li>b</li>\n\n</ul>")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(null, transformer.transformOutput(null));
	}
}
