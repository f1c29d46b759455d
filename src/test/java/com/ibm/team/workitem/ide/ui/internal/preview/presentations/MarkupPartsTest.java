/*
 * Each test builds an attribute markup part, initializes it with a work item of the sample
 * repository and an attribute found in that work item's project area, and then reads what
 * fillPartContent wrote into a MarkupBuilder. The duration test calls fillDuration directly, with
 * no work item or attribute. The repository comes from the class setup, which must run before any
 * test.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import static org.junit.Assert.assertEquals;

import com.ibm.team.foundation.common.TextLinkDetectorManager;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * The preview renders each presentation kind of a work item of the sample repository
 * (stubs/data/sample.xml) as HTML.
 */
public class MarkupPartsTest {

	private static ITeamRepository fRepository;

	@BeforeClass
	public static void loadRepository() {
		// The sample file is only a default; a data file already given with -D is kept.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
	}

	/**
	 * Resolves a work item by its number through its URI, with a null progress monitor.
	 */
	private static IWorkItem workItem(int id) throws Exception {
		return (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(fRepository, id), null);
	}

	/**
	 * The attribute is looked up by identifier in the work item's own project area. The part must
	 * be initialized with the work item, the attribute, a link detector and an empty map before
	 * fillPartContent runs, and each call writes into a fresh builder.
	 */
	private static String render(AttributeMarkupPart part, IWorkItem workItem, String attributeId) throws Exception {
		IAttribute attribute = ((IWorkItemCommon) fRepository.getClientLibrary(IWorkItemCommon.class)).findAttribute(workItem.getProjectArea(), attributeId, null);
		part.initialize(workItem, attribute, null, TextLinkDetectorManager.getDefault().createLinkDetector(false), new HashMap<String, String>());
		MarkupBuilder builder = new MarkupBuilder();
		part.fillPartContent(builder, new NullProgressMonitor());
		return builder.toString();
	}

	@Test
	public void htmlValueLinksTheWorkItemsItMentions() throws Exception {
		// A working copy, so the new description does not change the stored work item 2.
		IWorkItem copy = (IWorkItem) workItem(2).getWorkingCopy();
		copy.setHTMLDescription(XMLString.createFromXMLText("Blocked by <b>defect 1</b> &amp; more")); //$NON-NLS-1$

		String html = render(new HTMLAttributeMarkupPart(), copy, IWorkItem.DESCRIPTION_PROPERTY);

		// The mention "defect 1" becomes a link to work item 1's URI, the bold tags are dropped,
		// and the escaped ampersand stays escaped.
		assertEquals("Blocked by <a href=\"" + URIService.createWorkItemURI(fRepository, 1) + "\">defect 1</a> &amp; more", html); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void enumerationShowsTheLiteralNameOrUnassigned() throws Exception {
		// Work item 1's priority is rendered as the literal's name.
		assertEquals("High", render(new EnumerationAttributeMarkupPart(), workItem(1), IWorkItem.PRIORITY_PROPERTY)); //$NON-NLS-1$

		// story 4 has no severity, and the severity enumeration no null literal
		assertEquals(MarkupPart.UNASSIGNED, render(new EnumerationAttributeMarkupPart(), workItem(4), IWorkItem.SEVERITY_PROPERTY));
	}

	@Test
	public void durationIsWrittenInHoursAtMost() {
		MarkupBuilder builder = new MarkupBuilder();
		// 25 × 3,600,000 + 30 × 60,000 = 91,800,000 ms. It is written as 25 hours and not in days,
		// because hours are the largest unit used.
		new DurationAttributeMarkupPart().fillDuration(builder, Long.valueOf(25L * 60 * 60 * 1000 + 30 * 60 * 1000));
		assertEquals("25 hours 30 minutes", builder.toString()); //$NON-NLS-1$

		// an unspecified duration writes nothing
		builder = new MarkupBuilder();
		// A duration of -1 counts as unspecified.
		new DurationAttributeMarkupPart().fillDuration(builder, Long.valueOf(-1));
		assertEquals("", builder.toString()); //$NON-NLS-1$
	}
}
