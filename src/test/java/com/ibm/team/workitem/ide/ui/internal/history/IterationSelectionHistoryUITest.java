/*
 * Checks the per-project-area iteration history that the iteration combo uses, on the stub
 * repository. The first test adds an iteration to the shared instance, then builds a second
 * instance through the private constructor. Because that instance has no in-memory entries,
 * finding the iteration there shows it was read back from the stored history. The second test
 * restores a two-entry history into a fresh instance limited to two entries, adds a third
 * iteration, and checks which entry is evicted.
 */
package com.ibm.team.workitem.ide.ui.internal.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * An iteration chosen in the editor's iteration combo is remembered in the project area's
 * history file (the plug-in's state location) and read back by the history of a later session.
 */
public class IterationSelectionHistoryUITest {

	@Test
	public void chosenIterationIsWrittenAndReadBackByAFreshHistory() throws Exception {
		TeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		IWorkItem workItem = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository, 1), null);
		IIteration release = null;
		// Every iteration in the store is scanned by name; if two share the name the last one
		// wins, and if none matches, release stays null.
		for (Object o : repository.store().all(IIteration.ITEM_TYPE))
			if (((IIteration) o).getName().equals("Release 1.0")) //$NON-NLS-1$
				release = (IIteration) o;
		// the sample's iterations have ended: show completed ones
		IPreferenceStore store = WorkItemRCPUIPlugin.getDefault().getPreferenceStore();
		// Turns off the filter of completed iterations; the finally block puts the default back so
		// that later tests see the usual setting.
		store.setValue(IterationSelectionHistory.FILTER_COMPLETED_ITERATIONS, false);
		try {
			// as DecoratedHistoryCombo and IterationAttributePart use it
			IterationSelectionHistory history = IterationSelectionHistory.getInstance(workItem.getProjectArea());
			// The history is initialized before entries are added to it.
			history.initialize(new NullProgressMonitor());
			history.addIteration(release);

			// The constructor is not accessible, so reflection builds an instance that shares no
			// memory with the one from getInstance.
			Constructor<IterationSelectionHistory> create = IterationSelectionHistory.class.getDeclaredConstructor(IProjectAreaHandle.class);
			create.setAccessible(true);
			IterationSelectionHistory fresh = create.newInstance(workItem.getProjectArea());
			fresh.initialize(new NullProgressMonitor());
			boolean found = false;
			for (IIteration iteration : fresh.getIterations())
				found |= iteration.sameItemId(release);
			assertTrue(found);
		} finally {
			store.setToDefault(IterationSelectionHistory.FILTER_COMPLETED_ITERATIONS);
		}
	}

	@Test
	public void aRestoredHistoryDropsItsOldestEntryFirst() throws Exception {
		TeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		IProjectAreaHandle project = ((IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository, 1), null)).getProjectArea();
		// Iterations keyed by name; a later iteration with the same name replaces an earlier one.
		java.util.Map<String, IIteration> sprints = new java.util.HashMap<String, IIteration>();
		for (Object o : repository.store().all(IIteration.ITEM_TYPE))
			sprints.put(((IIteration) o).getName(), (IIteration) o);
		IIteration one = sprints.get("Sprint 1"), two = sprints.get("Sprint 2"); //$NON-NLS-1$ //$NON-NLS-2$
		IterationSelectionHistory history = IterationSelectionHistory.getInstance(project);
		// both orders, so that the order of the ids in the file cannot stand in for the order of use
		for (IIteration[] used : new IIteration[][] { { one, two }, { two, one } }) {
			// Clearing between two initialize calls starts each pass empty, dropping entries left
			// in the shared instance by the other test or by the previous pass.
			history.initialize(new NullProgressMonitor());
			history.clear();
			history.initialize(new NullProgressMonitor());
			history.addIteration(used[0]);
			history.addIteration(used[1]);
			Constructor<IterationSelectionHistory> create = IterationSelectionHistory.class.getDeclaredConstructor(IProjectAreaHandle.class);
			create.setAccessible(true);
			IterationSelectionHistory fresh = create.newInstance(project);
			fresh.initialize(new NullProgressMonitor());
			// With two restored entries and room for two, adding Sprint 3 must evict one. In the
			// first pass Sprint 1 was used first, so it goes and Sprint 2 stays; the second pass
			// reverses this.
			fresh.setMaximalSize(2);
			fresh.addIteration(sprints.get("Sprint 3")); //$NON-NLS-1$
			assertTrue(fresh.contains(used[1]));
			assertFalse(fresh.contains(used[0]));
		}
	}
}
