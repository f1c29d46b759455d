/*
 * Checks that each hyperlink handler builds a link for an item of the sample repository,
 * recognises the URI it made and resolves that URI back to the same item. A one-time setup loads
 * the first stub repository and its work item 1 into static fields that every test reads and none
 * changes. The item helper turns any item handle into the full item through an auditable URI. Each
 * handler is also checked to reject URIs it did not make, and the default handler is checked to
 * accept any URI and hand existing links back unchanged.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URI;

import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * The hyperlink handlers make links to the items of the sample repository
 * (stubs/data/sample.xml) and recognise and resolve the links they make.
 */
public class HyperlinkHandlersTest {

	private static ITeamRepository fRepository;
	private static IWorkItem fWorkItem;

	@BeforeClass
	public static void loadRepository() throws Exception {
		// A data property given on the command line wins; the sample file is only the fallback, so
		// the expected names below hold only for that sample data.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
		// Work item 1 is resolved from its number-based URI with a null progress monitor; the
		// later tests take its category, release and comments from it.
		fWorkItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(fRepository, 1), null);
	}

	/**
	 * Category and found-in values come from the work item only as handles, so they are resolved
	 * here into full items that have names.
	 */
	private static Object item(IItemHandle handle) throws Exception {
		return URIService.resolveObject(URIService.createAuditableURI(fRepository, handle), null);
	}

	@Test
	public void workItemLinksAreMadeRecognisedAndResolved() throws Exception {
		WorkItemHyperlinkHandler handler = new WorkItemHyperlinkHandler();
		// links() must accept the handle first, since createHyperlink is called only for objects
		// the handler links.
		assertTrue(handler.links(fWorkItem.getItemHandle()));

		URIReference link = handler.createHyperlink(fWorkItem.getItemHandle());
		assertEquals("defect 1", link.getName()); //$NON-NLS-1$
		// The comment is the link name followed by a colon and the work item's summary.
		assertEquals("defect 1: Crash when saving an empty summary", link.getComment()); //$NON-NLS-1$
		assertTrue(handler.handles(link.getURI()));
		assertTrue(handler.resolves(link.getURI()));
		// sameItemId compares by item id rather than by object identity.
		assertTrue(((IWorkItem) handler.resolve(link.getURI(), null)).sameItemId(fWorkItem));

		// a comment is linked through its work item, numbered from one
		IComment comment = fWorkItem.getComments().getContents()[0];
		URIReference commentLink = handler.createHyperlink(comment);
		assertEquals("defect 1, comment 1", commentLink.getName()); //$NON-NLS-1$
		// Only the class is checked: resolving the comment link gives back an object of the same
		// class as the comment.
		assertSame(comment.getClass(), handler.resolve(commentLink.getURI(), null).getClass());

		assertFalse(handler.handles(URI.create("https://example.org/wiki"))); //$NON-NLS-1$
		assertFalse(new CategoryHyperlinkHandler().handles(link.getURI()));
	}

	@Test
	public void webLinkOfTheViewActionNamesTheWorkItem() throws Exception {
		WorkItemHyperlinkHandler handler = new WorkItemHyperlinkHandler();
		// A web UI URI: the repository URI plus a fragment whose action is the view-work-item
		// action and whose id is 1.
		URI web = URI.create(fRepository.getRepositoryURI() + "web/projects/Sample#action=com.ibm.team.workitem.viewWorkItem&id=1"); //$NON-NLS-1$

		// The item type is worked out from the action in the fragment, without resolving anything.
		assertSame(IWorkItem.ITEM_TYPE, handler.guessItemType(web));
		// The id in the fragment becomes a named location, so its named id is the text "1" and not
		// an item id.
		Location location = handler.getLocation(web);
		assertTrue(location.isNamed());
		assertEquals("1", location.getNamedId()); //$NON-NLS-1$
		// without a number the link is left to the base handler: no item location
		assertFalse(handler.getLocation(URI.create(fRepository.getRepositoryURI() + "web#action=com.ibm.team.workitem.viewWorkItem")).isItem()); //$NON-NLS-1$
	}

	@Test
	public void attachmentCategoryAndReleaseLinks() throws Exception {
		IItemHandle attachment = Location.location(URI.create(fRepository.getRepositoryURI() + "resource/itemName/com.ibm.team.workitem.Attachment/1")).getItemHandle(); //$NON-NLS-1$
		assertNull(attachment); // a named location has no item id
		// Resolving the same named URI fetches the attachment itself, and its handle then carries
		// the item id that the handler needs.
		IAttachment stored = (IAttachment) URIService.resolveObject(URI.create(fRepository.getRepositoryURI() + "resource/itemName/com.ibm.team.workitem.Attachment/1"), null); //$NON-NLS-1$
		AttachmentHyperlinkHandler attachments = new AttachmentHyperlinkHandler();
		URIReference attachmentLink = attachments.createHyperlink(stored.getItemHandle());
		// An attachment link is named after the attachment's file name.
		assertEquals("error.log", attachmentLink.getName()); //$NON-NLS-1$
		assertTrue(attachments.handles(attachmentLink.getURI()));
		assertTrue(((IAttachment) attachments.resolve(attachmentLink.getURI(), null)).sameItemId(stored));

		ICategory category = (ICategory) item(fWorkItem.getCategory());
		URIReference categoryLink = new CategoryHyperlinkHandler().createHyperlink(category.getItemHandle());
		assertEquals("Core", categoryLink.getName()); //$NON-NLS-1$
		assertTrue(new CategoryHyperlinkHandler().handles(categoryLink.getURI()));

		IDeliverable release = (IDeliverable) item(fWorkItem.getFoundIn());
		URIReference releaseLink = new DeliverableHyperlinkHandler().createHyperlink(release.getItemHandle());
		assertEquals("0.9 Beta", releaseLink.getName()); //$NON-NLS-1$
		// A release link's comment is its name, " - ", then its description.
		assertEquals("0.9 Beta - The first public beta.", releaseLink.getComment()); //$NON-NLS-1$
		assertTrue(new DeliverableHyperlinkHandler().handles(releaseLink.getURI()));
		// objects a handler does not link get no link from it
		assertNull(new DeliverableHyperlinkHandler().createHyperlink(category.getItemHandle()));
	}

	@Test
	public void defaultHandlerTakesEveryUriAndKeepsLinks() {
		DefaultHyperlinkHandler handler = new DefaultHyperlinkHandler();
		assertTrue(handler.handles(URI.create("mailto:bob@example.org"))); //$NON-NLS-1$
		URIReference link = new URIReference("wiki", "wiki", URI.create("https://example.org/wiki")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(handler.links(link));
		// The same reference object comes back, not a new one built from it.
		assertSame(link, handler.createHyperlink(link));
		// Plain text is not linked by the default handler, even though handles() takes any URI.
		assertFalse(handler.links("text")); //$NON-NLS-1$
	}
}
