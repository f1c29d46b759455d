/*
 * Checks what the work item editor builds on top of a working copy, using the stub repository read
 * from a sample data file. Before each test, work item 6 is connected through the working copy
 * manager and wrapped in a fresh WorkItemUIWorkingCopy. After each test it is disconnected. The
 * tests edit the summary, description and new-comment documents, then read the result from one of
 * three places: the working copy, the auditable fetched again from the repository, or the
 * summary's annotation model. One test checks through a weak reference that a UI copy made by the
 * adapter factory can be collected once its working copy is disconnected.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.eclipse.jface.text.source.Annotation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * What the work item editor shows of a working copy. The summary and description
 * documents mark the working copy dirty when typed in and are written into the work item before
 * it is saved; a blank new comment adds no comment; Find All marks occurrences in them (case,
 * whole words, keeping or dropping the old marks). A working copy that is closed is not kept.
 */
public class WorkItemUIWorkingCopyTest {

	private ITeamRepository fRepository;
	private IWorkItemWorkingCopyManager fManager;
	private IWorkItemHandle fHandle;
	private WorkItemWorkingCopy fWorkingCopy;
	private WorkItemUIWorkingCopy fUICopy;

	@Before
	public void connect() throws Exception {
		// The data property is set only when the run has not already set it, so a run configured
		// with another data file keeps that file.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
		fManager = ((IWorkItemClient) fRepository.getClientLibrary(IWorkItemClient.class)).getWorkItemWorkingCopyManager();
		// Work item 6 is resolved by its URI, and only its handle is kept, because the manager
		// looks working copies up by handle.
		fHandle = (IWorkItemHandle) ((IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(fRepository, 6), null)).getItemHandle();
		// getWorkingCopy on the next line returns the copy only for a handle that is connected, so
		// this call must come first.
		fManager.connect(fHandle, IWorkItem.FULL_PROFILE, null);
		fWorkingCopy = fManager.getWorkingCopy(fHandle);
		fUICopy = new WorkItemUIWorkingCopy(fWorkingCopy);
	}

	@After
	public void disconnect() {
		// Balances the connect of connect(), so that edits left in one test's working copy do not
		// reach the next test.
		fManager.disconnect(fHandle);
	}

	/**
	 * Fetches the current saved state from the repository rather than the working copy, so it
	 * shows only what a save has actually stored.
	 */
	private IWorkItem saved() throws Exception {
		return ((IAuditableClient) fRepository.getClientLibrary(IAuditableClient.class)).fetchCurrentAuditable(fHandle, IWorkItem.FULL_PROFILE, null);
	}

	@Test
	public void typingMarksDirtyAndSynchronizeWritesTheWorkItem() {
		// Setting a document's text is enough to make the working copy dirty; no synchronize call
		// is needed for that.
		fUICopy.getSummary().set("A new summary"); //$NON-NLS-1$
		fUICopy.getDescription().set("A new description"); //$NON-NLS-1$
		assertTrue(fWorkingCopy.isDirty());
		assertTrue(fUICopy.getSummarySupport().isDirty());
		// Writes the document text into the work item, after which the summary support is no
		// longer dirty.
		fUICopy.synchronizeDocumentChanges();
		assertEquals("A new summary", fWorkingCopy.getWorkItem().getHTMLSummary().getPlainText()); //$NON-NLS-1$
		assertEquals("A new description", fWorkingCopy.getWorkItem().getHTMLDescription().getPlainText()); //$NON-NLS-1$
		assertFalse(fUICopy.getSummarySupport().isDirty());
	}

	@Test
	public void blankNewCommentIsNotAdded() throws Exception {
		// The saved comment count before the save, for comparison after it.
		int comments = saved().getComments().getContents().length;
		// A comment of three spaces only; the save still succeeds but must leave the saved count
		// unchanged.
		fUICopy.getNewComment().set("   "); //$NON-NLS-1$
		assertTrue(fWorkingCopy.save(null).isOK());
		assertEquals(comments, saved().getComments().getContents().length);
	}

	@Test
	public void findAllMarksEachOccurrenceAndRemovesThem() {
		// The arguments read as text, case sensitive, whole word, and replace old marks. Here
		// "crash" matches Crash, crash and CRASHED ignoring case, giving 3. Case sensitive leaves
		// only the lowercase "crash", giving 1. Whole words drops CRASHED, giving 2. Adding "save"
		// without replacing gives 2 + 1 = 3.
		fUICopy.getSummary().set("Crash on save; crash on load; CRASHED"); //$NON-NLS-1$
		fUICopy.markOccurrences("crash", false, false, true); //$NON-NLS-1$
		assertEquals(3, marks());
		fUICopy.markOccurrences("crash", true, false, true); //$NON-NLS-1$
		assertEquals("case sensitive", 1, marks()); //$NON-NLS-1$
		fUICopy.markOccurrences("crash", false, true, true); //$NON-NLS-1$
		assertEquals("whole words", 2, marks()); //$NON-NLS-1$
		fUICopy.markOccurrences("save", false, false, false); //$NON-NLS-1$
		assertEquals("old marks kept", 3, marks()); //$NON-NLS-1$
		fUICopy.removeOccurrences();
		assertEquals(0, marks());
		// An empty search string must add no mark.
		fUICopy.markOccurrences("", false, false, true); //$NON-NLS-1$
		assertEquals(0, marks());
	}

	@Test
	public void closedWorkingCopyIsReleased() throws Exception {
		IWorkItemHandle handle = (IWorkItemHandle) ((IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(fRepository, 5), null)).getItemHandle();
		fManager.connect(handle, IWorkItem.FULL_PROFILE, null);
		// Only the weak reference holds the UI copy that the adapter factory creates, so nothing
		// in the test keeps it reachable.
		WeakReference<Object> uiCopy = new WeakReference<Object>(new WorkItemUIWorkingCopy.AdapterFactory().getAdapter(fManager.getWorkingCopy(handle), WorkItemUIWorkingCopy.class));
		fManager.disconnect(handle);
		// Up to 20 collections with 50 ms pauses, about one second in all, stopping as soon as the
		// reference is cleared.
		for (int i = 0; i < 20 && uiCopy.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(uiCopy.get());
	}

	/**
	 * Counts only annotations of the occurrence type; other annotations in the summary model are
	 * ignored.
	 */
	private int marks() {
		int count = 0;
		for (Iterator<Annotation> it = fUICopy.getSummaryAnnotationModel().getAnnotationIterator(); it.hasNext();)
			if (WorkItemUIWorkingCopy.OCCURRENCE_ANNOTATION_TYPE.equals(it.next().getType()))
				count++;
		return count;
	}
}
