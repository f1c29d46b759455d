package com.ibm.team.workitem.ide.ui.internal.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.Date;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Job 9.6: the recently chosen iterations of a project area are resolved against the repository
 * (stubs/data/sample.xml), filtered by the preferences the preference page writes, and filled up to
 * the history size.
 */
public class IntervalSelectionHistoryUITest {

	private static TeamRepository fRepository;

	@BeforeClass
	public static void loadRepository() {
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
	}

	private static IIteration iteration(String name) {
		for (Object o : fRepository.store().all(IIteration.ITEM_TYPE))
			if (((IIteration) o).getName().equals(name))
				return (IIteration) o;
		throw new AssertionError(name);
	}

	private static void setPreferences(boolean filterCompleted) {
		IPreferenceStore store = WorkItemRCPUIPlugin.getDefault().getPreferenceStore();
		// the keys of the preference page, which also makes filtering the default
		store.setValue("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size", 3); //$NON-NLS-1$
		store.setDefault("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted", true); //$NON-NLS-1$
		store.setValue("com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted", filterCompleted); //$NON-NLS-1$
	}

	private static void resolve(IntervalSelectionHistory history) throws Exception {
		IWorkItem workItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(fRepository, 1), null);
		history.resolveHistory(workItem, new NullProgressMonitor());
	}

	/** A history read from storage: handles of the iterations, resolved once (handles are replaced, not filtered). */
	private static IntervalSelectionHistory stored(boolean filterCompleted, IIteration... entries) throws Exception {
		setPreferences(filterCompleted);
		IntervalSelectionHistory history = new IntervalSelectionHistory();
		for (IIteration entry : entries)
			history.addLast(IIteration.ITEM_TYPE.createItemHandle(entry.getItemId(), null));
		resolve(history);
		assertFalse(history.hasUnresolvedEntries());
		return history;
	}

	@Test
	public void resolvedEntriesWithoutReleaseAreDropped() throws Exception {
		IIteration release = iteration("Release 1.0"); //$NON-NLS-1$
		IIteration sprint = iteration("Sprint 1"); //$NON-NLS-1$
		IntervalSelectionHistory history = stored(false, release, sprint);
		assertTrue(history.getHistory()[0].sameItemId(release));
		assertTrue(history.historyContains(sprint));
		assertTrue(history.getCurrentSize() <= 3);

		resolve(history);
		assertTrue(history.getHistory()[0].sameItemId(release));
		assertFalse(history.historyContains(sprint));
		// filled up with iterations that end later or have no end (the backlog)
		assertTrue(history.historyContains(iteration("Backlog"))); //$NON-NLS-1$
	}

	@Test
	public void completedIterationsAreFilteredWhenThePreferenceSaysSo() throws Exception {
		IIteration release = iteration("Release 1.0"); //$NON-NLS-1$
		boolean completed = release.getEndDate().before(new Date());
		IntervalSelectionHistory history = stored(true, release);
		resolve(history);
		assertEquals(!completed, history.historyContains(release));

		history = stored(false, release);
		resolve(history);
		assertTrue(history.historyContains(release));
	}
}
