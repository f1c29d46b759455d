/*
 * Checks how a release's date is chosen and formatted, using the release that work item 1 was
 * found in. getReleaseDate gives the release's own creation date, or else its iteration's end, or
 * null when it has neither; getFormattedReleaseDate formats that date and adds the iteration's
 * name in parentheses, or gives an empty string. Tests that change the release do so only on
 * working copies, so the shared static release stays as loaded. The dialog test presses OK from a
 * display timer because openEditDeliverableDialog blocks until its dialog closes.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.deliverable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.internal.model.Deliverable;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest;

import java.sql.Timestamp;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/** How the release editor shows the date of a release (its own, or its iteration's end). */
public class DeliverablePartUtilTest {

	/**
	 * A day-only pattern, so the expected strings do not depend on the time of day.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
	private static IDeliverable fBeta;

	@BeforeClass
	public static void loadRepository() throws Exception {
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		ITeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		IWorkItem workItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository, 1), null);
		// The found-in value is a handle; it is resolved into the full release that the tests
		// read.
		fBeta = (IDeliverable) URIService.resolveObject(URIService.createAuditableURI(repository, workItem.getFoundIn()), null);
	}

	@Test
	public void ownDateWithTheIterationItCameFrom() {
		assertEquals("2026-01-23 (from Sprint 1)", DeliverablePartUtil.getFormattedReleaseDate(fBeta, DAY)); //$NON-NLS-1$
	}

	@Test
	public void withoutOwnDateTheIterationEndCounts() throws Exception {
		// A working copy, so clearing the date leaves the shared release untouched for the other
		// tests.
		Deliverable release = (Deliverable) fBeta.getWorkingCopy();
		release.setCreationDate(null);
		IIteration sprint = (IIteration) URIService.resolveObject(URIService.createAuditableURI((ITeamRepository) fBeta.getOrigin(), fBeta.getIteration()), null);
		// The iteration's end is expected as a Timestamp holding the same milliseconds.
		assertEquals(new Timestamp(sprint.getEndDate().getTime()), DeliverablePartUtil.getReleaseDate(release));
		assertEquals(DAY.format(sprint.getEndDate()) + " (from Sprint 1)", DeliverablePartUtil.getFormattedReleaseDate(release, DAY)); //$NON-NLS-1$

		// without a date and an iteration there is nothing to show
		release.setArtifact(null);
		assertNull(DeliverablePartUtil.getReleaseDate(release));
		assertEquals("", DeliverablePartUtil.getFormattedReleaseDate(release, DAY)); //$NON-NLS-1$
	}

	@Test
	public void confirmingTheEditKeepsTheIterationEndOutOfTheRelease() {
		Deliverable release = (Deliverable) fBeta.getWorkingCopy();
		release.setCreationDate(null);
		Shell shell = new Shell(Display.getDefault());
		try {
			// the dialog shows the iteration end, read only; the name is changed and OK pressed
			shell.getDisplay().timerExec(200, new Runnable() {
				// The timer fires before the dialog exists, so it reschedules itself every 200 ms
				// until the shell has a child shell, then acts on that dialog.
				public void run() {
					if (shell.getShells().length == 0) {
						shell.getDisplay().timerExec(200, this);
						return;
					}
					Shell dialog = shell.getShells()[0];
					// The first Text control in the dialog is taken as the name field.
					WorkItemEditorUITest.find(dialog, Text.class, null).setText("0.9 Beta 2"); //$NON-NLS-1$
					// A selection event on the default button stands for pressing OK.
					dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
			});
			// True means the dialog was confirmed; the list holds the release that is already
			// stored.
			assertTrue(DeliverablePartUtil.openEditDeliverableDialog(shell, "Edit Release", release, Arrays.<IDeliverable> asList(fBeta))); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
		assertEquals("0.9 Beta 2", release.getName()); //$NON-NLS-1$
		// Confirming keeps the creation date null: the iteration end the dialog showed is not
		// written into the release.
		assertNull(release.getCreationDate());
	}
}
