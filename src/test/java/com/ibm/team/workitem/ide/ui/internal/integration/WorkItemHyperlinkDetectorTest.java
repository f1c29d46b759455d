package com.ibm.team.workitem.ide.ui.internal.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.URIService;

import java.lang.reflect.Proxy;
import java.net.URI;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Work item references in any text editor become links to the work items of the
 * connected repository (stubs/data/sample.xml).
 */
public class WorkItemHyperlinkDetectorTest {

	private static ITeamRepository fRepository;

	@BeforeClass
	public static void loadRepository() {
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
	}

	private static IHyperlink[] detect(String text, int offset) {
		final Document document = new Document(text);
		// Only getDocument is answered; every other viewer call returns null, which throws for
		// methods with a primitive return type, so the detector must use nothing else.
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(), new Class<?>[] { ITextViewer.class },
				(proxy, method, args) -> "getDocument".equals(method.getName()) ? document : null); //$NON-NLS-1$
		// A zero-length region is just the caret position.
		return new WorkItemHyperlinkDetector().detectHyperlinks(viewer, new Region(offset, 0), false);
	}

	@Test
	public void referenceUnderTheCaretLinksTheWorkItem() throws Exception {
		// the second line is scanned on its own: offsets are made document offsets again
		IHyperlink[] links = detect("first line\nFixed defect 1 yesterday", 11 + 8); //$NON-NLS-1$

		assertEquals(1, links.length);
		// "first line\n" is 11 characters and "Fixed " 6, so the link starts at document offset
		// 17, not 6, and spans 8; the caret at 19 lies inside it.
		assertEquals(new Region(11 + 6, "defect 1".length()), links[0].getHyperlinkRegion()); //$NON-NLS-1$
		// the link it opens: the work item in the connected repository
		java.lang.reflect.Field link = WorkItemHyperLink.class.getDeclaredField("fLink"); //$NON-NLS-1$
		// fLink is private, and this ties the test to that field name.
		link.setAccessible(true);
		URI uri = ((com.ibm.team.foundation.common.DetectedTextLink) link.get(links[0])).createURIs().get(0);
		assertEquals(URIService.createWorkItemURI(fRepository, 1), uri);
	}

	@Test
	public void noLinkAwayFromAReference() {
		// Offset 2 is inside "Fixed", before the reference; with no link the result is null, not
		// an empty array.
		assertNull(detect("Fixed defect 1 yesterday", 2)); //$NON-NLS-1$
		assertNull(detect("nothing to see", 3)); //$NON-NLS-1$
	}
}
