/*
 * Two checks run on the sample repository. The first is WorkItemCategoriesChecker's status when a
 * team area is saved. The second is what WorkItemCategoriesDomain's content and label providers
 * show for a team area and for a project area. The teamArea helper looks team areas up by name in
 * the repository's store. The save test adds a team area to that store, which later lookups in the
 * same run can see.
 */
package com.ibm.team.workitem.ide.ui.internal.processparticipants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.model.Auditable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamArea;
import team.platform.stubs.internal.TeamRepositoryData;

/**
 * The team area save check for work item categories, and the categories of a
 * process area in the navigator, on the sample repository (stubs/data/sample.xml).
 */
public class ProcessParticipantsTest {

	private static TeamRepository fRepository;

	@BeforeClass
	public static void loadRepository() {
		// The sample file is set only when no data file was given with -D.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
	}

	/**
	 * Scans every stored team area in turn and returns the first one whose name matches. If none
	 * matches, it throws an AssertionError naming the missing area, so the test fails with a clear
	 * message and not a null pointer.
	 */
	private static ITeamArea teamArea(String name) {
		for (Object o : fRepository.store().all(ITeamArea.ITEM_TYPE))
			if (((ITeamArea) o).getName().equals(name))
				return (ITeamArea) o;
		throw new AssertionError(name);
	}

	@Test
	public void savingATeamAreaWithoutCategoriesTellsTheUser() throws Exception {
		WorkItemCategoriesChecker checker = new WorkItemCategoriesChecker();
		// Core Team already has categories, so saving it gives an OK status.
		assertTrue(checker.teamAreaSaved(teamArea("Core Team"), new NullProgressMonitor()).isOK()); //$NON-NLS-1$

		// a new team area of the project, with the project's development line and no category
		ITeamArea core = teamArea("Core Team"); //$NON-NLS-1$
		Auditable lonely = (Auditable) ITeamArea.ITEM_TYPE.createItem(fRepository);
		lonely.setProperty(TeamArea.NAME, "Lonely Team"); //$NON-NLS-1$
		lonely.setProperty(TeamArea.PROJECT_AREA, core.getProjectArea());
		// The new area copies Core Team's project area and development line, so its only
		// difference is that it has no category.
		lonely.setProperty(TeamArea.DEVELOPMENT_LINE, ((Auditable) core).getProperty(TeamArea.DEVELOPMENT_LINE));
		// The checker is given the item that save returns, not the unsaved one.
		ITeamArea saved = (ITeamArea) fRepository.store().save(lonely);

		IStatus status = checker.teamAreaSaved(saved, new NullProgressMonitor());
		// A missing category gives an INFO status carrying the short message, not an OK status.
		assertEquals(IStatus.INFO, status.getSeverity());
		assertEquals(Messages.WorkItemCategoriesChecker_SHORT_MESSAGE, status.getMessage());
	}

	@Test
	public void navigatorShowsTheCategoriesOfTheArea() {
		WorkItemCategoriesDomain domain = new WorkItemCategoriesDomain();
		ITreePathContentProvider provider = domain.getContentProvider();

		// the UI team's category is a child category: shown with its full name
		Object[] roots = provider.getElements(new DomainSubtreeRoot(domain, teamArea("UI Team"))); //$NON-NLS-1$
		assertEquals(1, roots.length);
		org.eclipse.swt.widgets.Display.getDefault();
		org.eclipse.jface.viewers.ViewerLabel label = new org.eclipse.jface.viewers.ViewerLabel(null, null);
		// The label is computed for a tree path made of the single root element.
		domain.getLabelProvider().updateLabel(label, new org.eclipse.jface.viewers.TreePath(roots));
		assertEquals("Core/UI", label.getText()); //$NON-NLS-1$
		// The category is shown as a leaf.
		assertFalse(provider.hasChildren(new org.eclipse.jface.viewers.TreePath(roots)));

		// The first project area in the store.
		IProjectArea projectArea = (IProjectArea) fRepository.store().all(IProjectArea.ITEM_TYPE).get(0);
		// A second domain instance supplies the content provider, while the subtree root still
		// names the first one.
		Object[] projectRoots = new WorkItemCategoriesDomain().getContentProvider().getElements(new DomainSubtreeRoot(domain, projectArea));
		assertEquals(1, projectRoots.length);
		// The domain recognizes the returned element, and convertToModel turns it back into the
		// ICategory it shows.
		assertTrue(domain.contains(projectRoots[0]));
		assertEquals("Documentation", ((com.ibm.team.workitem.common.model.ICategory) domain.convertToModel(projectRoots[0])).getName()); //$NON-NLS-1$
	}
}
